package app.migration

import android.content.Context
import database.DatabaseAdapter
import model.SdkInstance

/** Migration hook of the in-app part: the in-app store lives in the core KEY_VALUE_STORE, which migrates with the core tables. */
object AppMigrationHelper {
    fun migrate(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DatabaseAdapter,
        encryptedDbAdapter: DatabaseAdapter
    ) {
        encryptedSdkInstance.logger.log { "AppMigrationHelper migrate() : nothing to migrate" }
    }
}
