/*
 * Copies two tables from an unencrypted database adapter into an encrypted one. migrate runs the
 * push repost table first and the campaign list table second. Each step opens a cursor on the
 * source, walks every row and inserts converted values into the target. A failure in one table is
 * logged and its cursor closed, so the other table still runs.
 */
package app.migration

import android.content.Context
import android.database.Cursor
import database.DatabaseAdapter
import model.SdkInstance
import query.QueryParams
import app.schema.CampaignListTable
import app.schema.PushRepostTable

/**
 * This class is responsible for the migration of Non-Encrypted Database to Encrypted DB
 */
class DatabaseMigrationHelper(context: Context, unencryptedSdkInstance: SdkInstance, private val encryptedSdkInstance: SdkInstance, private val unencryptedDbAdapter: DatabaseAdapter, private val encryptedDbAdapter: DatabaseAdapter) {
    /**
     * Used only to read push repost rows from the source cursor.
     */
    private val unEncMigrator = DatabaseMigrator(context, unencryptedSdkInstance)
    /**
     * Builds the insert values for the encrypted target in both tables.
     */
    private val migrator = DatabaseMigrator(context, encryptedSdkInstance)
    private val tag = "PushBase_8.2.0_DatabaseMigrationHelper"

    internal fun migrate() {
        migratePushRepostCampaignsTable()
        migrateCampaignListTable()
    }

    /**
     * Migrate Campaign List Table from source database to target database.
     */
    private fun migrateCampaignListTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.print { "$tag migrateCampaignListTable() : will migrate data" }
            cursor = unencryptedDbAdapter.query("CAMPAIGNLIST", QueryParams(CampaignListTable.getColumns(), null))
            // On an empty table moveToFirst is false, so nothing is inserted but completion is
            // still logged.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Reads column 1 as a string and column 2 as a long, so the column order from
                    // CampaignListTable.getColumns() must match these positions.
                    encryptedDbAdapter.insert("CAMPAIGNLIST", migrator.toValues(cursor.getString(1), cursor.getLong(2)))
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.logger.print { "$tag migrateCampaignListTable() : migration completed" }
        } catch (exception: Throwable) {
            encryptedSdkInstance.logger.print(1, exception) { "$tag migrateCampaignListTable() : " }
        } finally {
            cursor?.close()
        }
    }

    /**
     * Migrate PushRepost Campaigns from source database to target database.
     */
    private fun migratePushRepostCampaignsTable() {
        var cursor: Cursor? = null
        try {
            encryptedSdkInstance.logger.print { "$tag migratePushRepostCampaignsTable() : will migrate data" }
            cursor = unencryptedDbAdapter.query("PUSH_REPOST_CAMPAIGNS", QueryParams(PushRepostTable.getColumns(), null))
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A row that fromCursor turns into null is skipped and the loop moves on.
                    unEncMigrator.fromCursor(cursor)?.let {
                        encryptedDbAdapter.insert("PUSH_REPOST_CAMPAIGNS", migrator.toValues(it))
                    }
                } while (cursor.moveToNext())
            }
            encryptedSdkInstance.logger.print { "$tag migratePushRepostCampaignsTable() : migration completed" }
        } catch (exception: Throwable) {
            encryptedSdkInstance.logger.print(1, exception) { "$tag migratePushRepostCampaignsTable() : " }
        } finally {
            cursor?.close()
        }
    }
}
