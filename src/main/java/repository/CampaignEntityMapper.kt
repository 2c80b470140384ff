/*
 * Converts a CampaignEntity into ContentValues for a TRIGGERED_CAMPAIGN_PATHS row and back again.
 * The campaign path and primary event are stored as JSON text that passes through encryptIfEnabled
 * and decryptIfEnabled, using the given context and SdkInstance. LocalRepositoryImpl uses one
 * mapper for all of its reads and writes. The migration handler pairs two mappers built on
 * different SdkInstances, so a row read by one is written by the other.
 */
package repository

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import model.SdkInstance
import campaign.CampaignModule
import entity.CampaignEntity
import org.json.JSONObject
import app.storage.decryptIfEnabled
import app.storage.encryptIfEnabled

/**
 * This class converts campaign entity and contentValues object
 */
class CampaignEntityMapper(
    private val context: Context,
    private val sdkInstance: SdkInstance
) {

    /**
     * Converts campaign entity to content value
     */
    fun toContentValues(campaignEntity: CampaignEntity) = ContentValues().apply {
        put("campaign_id", campaignEntity.campaignId)
        put("module", campaignEntity.module.name)
        // The path and last event are written through encryptIfEnabled, so readCampaign must decode
        // them with decryptIfEnabled.
        put(
            "trigger_campaign_path",
            encryptIfEnabled(
                context,
                sdkInstance,
                campaignEntity.campPath.toString()
            )
        )
        put("primary_event_time", campaignEntity.primaryEventTime)
        put(
            "campaign_expiry_time",
            campaignEntity.campaignExpiryTime
        )
        put(
            "time_for_secondary_event",
            campaignEntity.timeForNextEvent
        )
        put("job_id", campaignEntity.jobId)
        // A null primaryEvent becomes an empty JSON object, which readCampaign later turns back
        // into null.
        val enrichedEvent = EnrichedEventConverter.toJson(campaignEntity.primaryEvent)
        put(
            "last_primary_event",
            encryptIfEnabled(context, sdkInstance, enrichedEvent.toString())
        )
    }

    /**
     * Reads only column 0 of each row, so the cursor's projection must put job_id first. A null or
     * empty cursor gives an empty list, and the cursor is not closed here.
     */
    fun getJobIds(cursor: Cursor?): List<Int> {
        cursor?.let {
            if (cursor.moveToFirst()) {
                val pendingCampaignIds = mutableListOf<Int>()
                do {
                    pendingCampaignIds.add(it.getInt(0))
                } while (cursor.moveToNext())
                return pendingCampaignIds
            }
        }
        return emptyList()
    }

    /**
     * Returns campaign entity list.
     */
    fun getCampaigns(cursor: Cursor?): List<CampaignEntity> {
        // Walks every row from the first and maps each one through readCampaign. A null cursor or
        // one with no rows returns an empty list, and a row that fails to parse throws out of this
        // method.
        cursor?.let {
            if (cursor.moveToFirst()) {
                val pendingCampaigns = mutableListOf<CampaignEntity>()
                do {
                    pendingCampaigns.add(readCampaign(it))
                } while (cursor.moveToNext())
                return pendingCampaigns
            }
        }
        return emptyList()
    }

    /**
     * Reads by column position: index 0 is skipped, and indexes 1 to 8 must hold campaign_id,
     * module, path, the three times, job_id and last primary event, in that order. valueOf throws
     * on unknown module text, and both decoded columns must be valid JSON.
     */
    fun readCampaign(cursor: Cursor): CampaignEntity {
        val campaignId = cursor.getString(1)
        val campaignModule = CampaignModule.valueOf(cursor.getString(2))
        val triggerCampaignPath = JSONObject(
            decryptIfEnabled(context, sdkInstance, cursor.getString(3))
        )
        val primaryEventTime = cursor.getLong(4)
        val campaignExpiryTime = cursor.getLong(5)
        val secondaryEventWaitTime = cursor.getLong(6)
        val jobId = cursor.getInt(7)
        val primaryEvent = EnrichedEventConverter.fromJson(
            JSONObject(decryptIfEnabled(context, sdkInstance, cursor.getString(8)))
        )
        return CampaignEntity(
            campaignId = campaignId,
            module = campaignModule,
            campPath = triggerCampaignPath,
            primaryEventTime = primaryEventTime,
            campaignExpiryTime = campaignExpiryTime,
            timeForNextEvent = secondaryEventWaitTime,
            jobId = jobId,
            primaryEvent = primaryEvent
        )
    }
}
