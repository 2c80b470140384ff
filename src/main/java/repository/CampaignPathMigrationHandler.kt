/*
 * Copies every row of TRIGGERED_CAMPAIGN_PATHS from the unencrypted database into the encrypted
 * one. Each row is decoded by a mapper built on the unencrypted SdkInstance and re-encoded by one
 * built on the encrypted SdkInstance. This means the path and last-event columns are written under
 * the encrypted instance's settings before insertion.
 */
package repository

import android.content.Context
import android.database.Cursor
import schema.CampaignPathColumns
import model.SdkInstance
import query.QueryParams
import database.DatabaseAdapter

/**
 * Handles migration of triggered campaign paths to the encrypted database.
 */
class CampaignPathMigrationHandler(
    context: Context,
    unencryptedSdkInstance: SdkInstance,
    private val encryptedSdkInstance: SdkInstance,
    private val unencryptedDbAdapter: DatabaseAdapter,
    private val encryptedDbAdapter: DatabaseAdapter
) {
    private val tag = "TriggerEvaluator_1.2.0_DatabaseMigrationHandler"

    private val unEncryptedMapper = CampaignEntityMapper(context, unencryptedSdkInstance)
    private val encryptedMapper = CampaignEntityMapper(context, encryptedSdkInstance)

    /**
     * Copies data from non-encrypted database into the encrypted database
     */
    fun migrateTriggeredCampaignPaths() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.log { "$tag migrateTriggeredCampaignPathForModule() : will migrate data" }
            cursor = unencryptedDbAdapter.query(
                tableName = "TRIGGERED_CAMPAIGN_PATHS",
                queryParams = QueryParams(CampaignPathColumns.all(), null)
            )
            cursor?.let {
                if (it.moveToFirst()) {
                    do {
                        // Any exception here ends the loop. Rows already inserted stay in the
                        // encrypted database, the error is only logged, and the method returns
                        // normally.
                        val campaignEntity = unEncryptedMapper.readCampaign(it)
                        val contentValues = encryptedMapper.toContentValues(campaignEntity)
                        encryptedDbAdapter.insert("TRIGGERED_CAMPAIGN_PATHS", contentValues)
                    } while (it.moveToNext())
                }
            }
            encryptedSdkInstance.logger.log { "$tag migrateTriggeredCampaignPathForModule() : migration completed" }
        } catch (t: Throwable) {
            encryptedSdkInstance.logger.log(1, t) { "$tag migrateTriggeredCampaignPathForModule() : " }
        } finally {
            // Runs in finally, so the cursor is released on both the success and the failure path.
            cursor?.close()
        }
    }
}
