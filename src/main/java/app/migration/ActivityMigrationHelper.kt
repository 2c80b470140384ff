package app.migration

import android.content.Context
import database.DatabaseAdapter
import model.SdkInstance
import repository.CampaignPathMigrationHandler

/** Migration hook of the trigger part: the triggered campaign paths. */
object ActivityMigrationHelper {
    fun migrate(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DatabaseAdapter,
        encryptedDbAdapter: DatabaseAdapter
    ) {
        CampaignPathMigrationHandler(
            context,
            unencryptedSdkInstance,
            encryptedSdkInstance,
            unencryptedDbAdapter,
            encryptedDbAdapter
        ).migrateTriggeredCampaignPaths()
    }
}
