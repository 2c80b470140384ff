package tk

import android.content.Context
import database.DatabaseAdapter
import model.SdkInstance

/** Migration hook of the trigger part: the triggered campaign paths (they join through repository.CampaignPathMigrationHandler). */
object ActivityMigrationHelper {
    fun migrate(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DatabaseAdapter,
        encryptedDbAdapter: DatabaseAdapter
    ) {
        encryptedSdkInstance.logger.log { "ActivityMigrationHelper migrate() : nothing to migrate" }
    }
}
