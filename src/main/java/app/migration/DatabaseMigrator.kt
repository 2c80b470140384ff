package app.migration

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import app.storage.decryptIfEnabled
import app.storage.encryptIfEnabled
import model.SdkInstance

/** A push campaign kept for reposting, as read from PUSH_REPOST_CAMPAIGNS. */
class RepostCampaign(val campaignId: String, val payload: String, val expiryTime: Long)

/** Maps the push tables' rows under one instance: its payloads are encrypted when the instance says so. */
class DatabaseMigrator(private val context: Context, private val sdkInstance: SdkInstance) {

    fun toValues(campaignId: String, ttl: Long) = ContentValues().apply {
        put("campaign_id", campaignId)
        put("ttl", ttl)
    }

    /** Null when the row's payload cannot be read. */
    fun fromCursor(cursor: Cursor): RepostCampaign? = try {
        RepostCampaign(cursor.getString(1), decryptIfEnabled(context, sdkInstance, cursor.getString(2)), cursor.getLong(3))
    } catch (t: Throwable) {
        sdkInstance.logger.log(1, t) { "PushBase_DatabaseMigrator fromCursor() : " }
        null
    }

    fun toValues(campaign: RepostCampaign) = ContentValues().apply {
        put("campaign_id", campaign.campaignId)
        put("campaign_payload", encryptIfEnabled(context, sdkInstance, campaign.payload))
        put("expiry_time", campaign.expiryTime)
    }
}
