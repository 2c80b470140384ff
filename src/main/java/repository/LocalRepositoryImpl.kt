/*
 * Implements LocalRepository over the TRIGGERED_CAMPAIGN_PATHS table and the preferences of a
 * DataAccessor. Row conversion goes through a CampaignEntityMapper bound to the same SdkInstance,
 * so saves, updates and reads share one encoding. The database methods catch every Throwable, log
 * it at level 1, and fall back to an empty list, false, or no change. The job id preference
 * methods have no such guard.
 */
package repository

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import schema.CampaignPathColumns
import model.SdkInstance
import storage.DataAccessor
import query.QueryParams
import query.WhereClause
import campaign.CampaignModule
import entity.CampaignEntity

/**
 * Handles local operation
 */
class LocalRepositoryImpl(
    context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) : LocalRepository {
    private val tag = "TriggerEvaluator_1.2.0_LocalRepositoryImpl"

    private val mapper: CampaignEntityMapper = CampaignEntityMapper(context, sdkInstance)

    /**
     * Returns all campaigns in progress for given module
     */
    override fun getActiveCampaignsForModule(module: CampaignModule): List<CampaignEntity> {
        sdkInstance.logger.log { "$tag getActiveCampaignsForModule() : $module" }
        var cursor: Cursor? = null
        try {
            val query =
                QueryParams(
                    CampaignPathColumns.all(),
                    WhereClause("module = ? ", arrayOf("$module"))
                )
            // The where argument is the module's string form. It must equal the module name stored
            // by toContentValues for any rows to match.
            cursor = dataAccessor.databaseAdapter().query(
                tableName = "TRIGGERED_CAMPAIGN_PATHS",
                queryParams = query
            )
            // The return value is computed before finally runs, so the mapper has read every row
            // before the cursor is closed. A failure on any single row drops the whole result and
            // yields an empty list.
            return mapper.getCampaigns(cursor)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag getActiveCampaignsForModule() : " }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    /**
     * Only checks whether at least one row has this campaign_id; the fetched columns are never
     * read. A query failure is logged and reported as false, and the "not exists" log line is
     * written in that case too.
     */
    override fun isCampaignPathExist(campaignId: String): Boolean {
        sdkInstance.logger.log { "$tag isCampaignPathExist() : $campaignId" }
        var cursor: Cursor? = null
        try {
            val query =
                QueryParams(
                    CampaignPathColumns.all(),
                    WhereClause("campaign_id = ? ", arrayOf(campaignId))
                )
            cursor = dataAccessor.databaseAdapter().query(
                tableName = "TRIGGERED_CAMPAIGN_PATHS",
                queryParams = query
            )
            if (cursor?.moveToFirst() == true) {
                sdkInstance.logger.log { "$tag isCampaignPathExist() : path for $campaignId exists" }
                return true
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag isCampaignPathExist() : " }
        } finally {
            cursor?.close()
        }
        sdkInstance.logger.log { "$tag isCampaignPathExist() : path for $campaignId not exists" }
        return false
    }

    /**
     * Returns all job ids for given module
     */
    override fun getAllJobIdsForModule(module: CampaignModule): List<Int> {
        sdkInstance.logger.log { "$tag getAllJobIdsForModule() : $module" }
        var cursor: Cursor? = null
        try {
            // Projects job_id alone so that it lands at column 0, the only index getJobIds reads.
            val query =
                QueryParams(
                    arrayOf("job_id"),
                    WhereClause("module = ? ", arrayOf("$module"))
                )
            cursor = dataAccessor.databaseAdapter().query(
                tableName = "TRIGGERED_CAMPAIGN_PATHS",
                queryParams = query
            )

            return mapper.getJobIds(cursor)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag getAllJobIdsForModule() : " }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    /**
     * Saves campaign entity
     */
    override fun saveCampaign(campaignEntity: CampaignEntity) {
        try {
            sdkInstance.logger.log { "$tag saveCampaignForModule() : $campaignEntity" }
            // Writes every mapped column, including the encoded path and last event, as one new
            // row. A failure is logged and not reported to the caller.
            dataAccessor.databaseAdapter().insert(
                tableName = "TRIGGERED_CAMPAIGN_PATHS",
                contentValues = mapper.toContentValues(campaignEntity)
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag saveCampaignForModule() : " }
        }
    }

    /**
     * Updates campaign entity
     */
    override fun updateCampaign(campaignEntity: CampaignEntity) {
        try {
            sdkInstance.logger.log { "$tag updateCampaignForModule() : $campaignEntity" }
            // Rewrites all mapped columns, not only the changed ones, in every row whose
            // campaign_id matches. Zero matching rows is not treated as an error here.
            dataAccessor.databaseAdapter().update(
                tableName = "TRIGGERED_CAMPAIGN_PATHS",
                contentValues = mapper.toContentValues(campaignEntity),
                whereClause = WhereClause("campaign_id = ?", arrayOf(campaignEntity.campaignId))
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag updateCampaignForModule() : " }
        }
    }

    override fun updateExpiryTimeForCampaign(campaignId: String, expiryTime: Long) {
        try {
            sdkInstance.logger.log { "$tag updateExpiryTimeForCampaign() : $campaignId, $expiryTime" }
            // Only campaign_expiry_time is set, so the encoded columns and the other times in the
            // row keep their stored values.
            val contentValues = ContentValues()
            contentValues.put("campaign_expiry_time", expiryTime)
            dataAccessor.databaseAdapter().update(
                tableName = "TRIGGERED_CAMPAIGN_PATHS",
                contentValues = contentValues,
                whereClause = WhereClause("campaign_id = ?", arrayOf(campaignId))
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag updateExpiryTimeForCampaign() : " }
        }
    }

    /**
     * Saves last scheduled job id
     */
    override fun saveLastScheduledJobId(jobId: Int) {
        sdkInstance.logger.log { "$tag saveLastScheduledJobId() : $jobId" }
        // Not wrapped in try, so any exception from the preferences store reaches the caller.
        dataAccessor.preferences().putInt("evl_trg_last_scheduled_job", jobId)
    }

    /**
     * Returns last scheduled job id
     *
     * @return scheduled job id
     */
    override fun getLastScheduledJobId(): Int {
        sdkInstance.logger.log { "$tag getLastScheduledJobId() : " }
        val lastScheduledJobId: Int =
            dataAccessor.preferences().getInt("evl_trg_last_scheduled_job", -1)
        sdkInstance.logger.log { "$tag getLastScheduledJobId() : lastScheduledJobId = $lastScheduledJobId" }
        return lastScheduledJobId
    }

    /**
     * Deletes all campaigns for given module
     *
     * @param module module whose campaigns are deleted
     */
    override fun deleteAllCampaignsForModule(module: CampaignModule) {
        try {
            sdkInstance.logger.log { "$tag deleteAllCampaignsForModule() : $module" }
            // Removes every row of the module, matching on the same string form of the module that
            // the reads above use.
            dataAccessor.databaseAdapter().delete(
                "TRIGGERED_CAMPAIGN_PATHS", WhereClause(
                    whereClause = "module = ? ",
                    whereArgs = arrayOf("$module")
                )
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag deleteAllCampaignsForModule() : " }
        }
    }

    /**
     * Deletes campaign for given campaign id
     */
    override fun deleteCampaign(campaignId: String) {
        try {
            sdkInstance.logger.log { "$tag deleteCampaign() : $campaignId" }
            // Removes the row or rows for this campaign_id. An id with no row changes nothing
            // apart from the log line.
            dataAccessor.databaseAdapter().delete(
                "TRIGGERED_CAMPAIGN_PATHS",
                whereClause = WhereClause("campaign_id = ?", arrayOf(campaignId))
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag deleteCampaign() : " }
        }
    }
}
