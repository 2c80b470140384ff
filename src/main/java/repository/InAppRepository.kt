/*
 * Keeps the in-app campaigns. syncCampaigns fetches the served list, merges it with the stored
 * states, saves it through the local source and reloads the in-memory cache. Reads go through that
 * cache, which is loaded from storage when it is still null. Payloads and failure reports go
 * straight to the remote source, and two timestamps are kept in the key-value store.
 */
package repository

import app.model.CampaignState
import local.InAppLocalDataSource
import model.SdkInstance
import org.json.JSONObject
import payload.InAppPayload
import remote.InAppRemoteDataSource
import utils.TimeUtils

/** The in-app campaigns: synced from the backend, kept on the device, read through a cache. */
class InAppRepository(
    private val local: InAppLocalDataSource,
    private val remote: InAppRemoteDataSource,
    private val sdkInstance: SdkInstance,
) {
    private val tag = "InApp_InAppRepository"

    @Volatile
    private var cache: List<InAppPayload>? = null

    /**
     * Storage is read only while the cache is null, that is, before the first refresh.
     */
    fun getAllCampaigns(): List<InAppPayload> = cache ?: refreshCache()

    fun getCampaignById(campaignId: String): InAppPayload? = getAllCampaigns().firstOrNull { it.campaignId == campaignId }

    @Synchronized
    fun refreshCache(): List<InAppPayload> = local.getAllCampaigns().also { cache = it }

    /** Replaces the stored campaigns with the served ones, keeping the state of those already known. */
    @Synchronized
    fun syncCampaigns(): Boolean {
        // When no list is served, storage and cache stay as they were and the result is false.
        val served = remote.fetchCampaigns() ?: return false
        val known = local.getAllCampaigns().associateBy { it.campaignId }
        // Stored campaigns missing from the served list are dropped together with their state.
        local.saveCampaigns(served.map { json ->
            val id = json.getString("campaign_id")
            // parseTime gives milliseconds, and integer division truncates: 90500 ms is stored as
            // 90 seconds.
            val expirySeconds = TimeUtils.parseTime(json.getString("expiry_time")) / 1000
            // A known campaign keeps its show count and last show time and takes the new expiry; a
            // new one starts at zero shows and zero last show time.
            InAppPayload(id, json, known[id]?.state?.copy(expiryTimeSeconds = expirySeconds) ?: CampaignState(0, 0, expirySeconds))
        })
        refreshCache()
        sdkInstance.logger.log { "$tag syncCampaigns() : ${served.size} campaigns" }
        return true
    }

    /** Returns the number of campaigns updated: 0 for an unknown id. */
    @Synchronized
    fun updateCampaignState(state: CampaignState, campaignId: String): Int {
        val campaigns = local.getAllCampaigns()
        // An unknown id leaves storage untouched.
        if (campaigns.none { it.campaignId == campaignId }) return 0
        local.saveCampaigns(campaigns.map { if (it.campaignId == campaignId) it.copy(state = state) else it })
        return 1
    }

    fun fetchPayload(campaignId: String): JSONObject? = remote.fetchPayload(campaignId)

    fun reportImpressionFailure(campaignId: String, reason: String) = remote.reportImpressionFailure(campaignId, reason)

    /**
     * These times are in seconds.
     */
    fun storeLastShownTime(seconds: Long) = local.putLong(LAST_SHOWN, seconds)

    fun storeLastHtmlAssetsClearTime(seconds: Long) = local.putLong(LAST_HTML_CLEAR, seconds)

    fun getLastHtmlAssetsClearTime(): Long = local.getLong(LAST_HTML_CLEAR)

    private companion object {
        const val LAST_SHOWN = "inapp_last_shown_time"
        const val LAST_HTML_CLEAR = "inapp_last_html_assets_clear_time"
    }
}
