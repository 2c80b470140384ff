package app.migration

import android.content.Context
import database.DatabaseAdapter
import model.SdkInstance

/** Migration hook of the events part: no table of its own: events are the core DATAPOINTS, which storage.DatabaseMigrationHelper migrates. */
object EventMigrationHelper {
    fun migrate(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DatabaseAdapter,
        encryptedDbAdapter: DatabaseAdapter
    ) {
        encryptedSdkInstance.logger.log { "EventMigrationHelper migrate() : nothing to migrate" }
    }
}
