/*
 * Keeps every in-app campaign in one JSON string under the inapp_campaigns key of the key-value
 * store. The string maps each campaign id to its served campaign object and a state of show count,
 * last show time and expiry time. saveCampaigns rewrites the whole string, so campaigns left out
 * of its list are gone afterwards. getAllCampaigns parses the string back.
 */
package local

import android.content.Context
import app.model.CampaignState
import core.CoreRepository
import model.SdkInstance
import org.json.JSONObject
import payload.InAppPayload

/** The campaigns and their states, kept in the instance's key-value store. */
class InAppLocalDataSource(
    private val context: Context,
    private val dataStore: CoreRepository,
    private val sdkInstance: SdkInstance,
) {
    private val keyValueStore get() = dataStore.dataAccessor.keyValueStore

    fun getAllCampaigns(): List<InAppPayload> {
        // An absent entry reads as no campaigns.
        val stored = JSONObject(keyValueStore[CAMPAIGNS]?.value ?: "{}")
        return stored.keys().asSequence().map { id ->
            val entry = stored.getJSONObject(id)
            // getJSONObject and getLong throw on an entry missing a field, so one malformed entry
            // fails the whole read.
            val state = entry.getJSONObject("state")
            InAppPayload(
                id,
                entry.getJSONObject("campaign"),
                CampaignState(state.getLong("show_count"), state.getLong("last_show_time"), state.getLong("expiry_time")),
            )
        }.toList()
    }

    fun saveCampaigns(campaigns: List<InAppPayload>) {
        val stored = JSONObject()
        campaigns.forEach {
            val state = JSONObject().put("show_count", it.state.showCount)
                .put("last_show_time", it.state.lastShowTime).put("expiry_time", it.state.expiryTimeSeconds)
            stored.put(it.campaignId, JSONObject().put("campaign", it.campaignJson).put("state", state))
        }
        keyValueStore.put(CAMPAIGNS, stored.toString())
    }

    /**
     * A missing key gives 0; a stored value that is not a number throws.
     */
    fun getLong(key: String): Long = keyValueStore[key]?.value?.toLong() ?: 0L

    fun putLong(key: String, value: Long) = keyValueStore.put(key, value)

    companion object {
        private const val CAMPAIGNS = "inapp_campaigns"
    }
}
