package remote

import core.CoreRepository
import model.SdkInstance
import network.NetworkHandler
import org.json.JSONObject
import rest.RequestType

/** The backend's in-app calls, under inapp/ with the app id in the path. */
class InAppApiService(private val sdkInstance: SdkInstance, private val metaStore: CoreRepository) {
    private val appPath = "inapp/${sdkInstance.instanceMeta.instanceId}"

    /** The campaigns of this app: {"campaigns": [...]}, or null when the call fails. */
    fun fetchCampaigns(): JSONObject? = get("$appPath/campaigns")

    /** One campaign's payload, or null when the call fails. */
    fun fetchPayload(campaignId: String): JSONObject? = get("$appPath/payloads/$campaignId")

    fun reportImpressionFailure(campaignId: String, reason: String): Boolean =
        NetworkHandler(sdkInstance).execute(
            RequestType.POST, "$appPath/failures/$campaignId", JSONObject().put("reason", reason),
        ).isSuccess()

    private fun get(path: String): JSONObject? {
        val response = NetworkHandler(sdkInstance).execute(RequestType.GET, path)
        return if (response.isSuccess()) JSONObject(response.getData()) else null
    }
}
