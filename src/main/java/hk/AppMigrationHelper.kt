package hk

import android.content.Context
import database.DatabaseAdapter
import model.SdkInstance

/** Migration hook of the in-app part: the in-app module's tables (they join when the in-app store lands). */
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
