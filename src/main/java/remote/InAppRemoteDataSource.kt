/*
 * Reads campaigns and payloads through the in-app API service and passes failure reports on to it.
 */
package remote

import model.SdkInstance
import org.json.JSONObject

class InAppRemoteDataSource(private val sdkInstance: SdkInstance, private val apiService: InAppApiService) {
    /** The served campaigns, or null when the backend could not be reached. */
    fun fetchCampaigns(): List<JSONObject>? {
        // A failed call, or a body without a campaigns array, gives null rather than an empty
        // list.
        val campaigns = apiService.fetchCampaigns()?.optJSONArray("campaigns") ?: return null
        // getJSONObject throws if any element is not an object.
        return List(campaigns.length()) { campaigns.getJSONObject(it) }
    }

    fun fetchPayload(campaignId: String): JSONObject? = apiService.fetchPayload(campaignId)

    fun reportImpressionFailure(campaignId: String, reason: String) = apiService.reportImpressionFailure(campaignId, reason)
}
