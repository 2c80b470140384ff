package remote

import core.CoreRepository
import model.SdkInstance
import org.json.JSONObject

/** The backend's in-app calls. */
class InAppApiService(private val sdkInstance: SdkInstance, private val metaStore: CoreRepository) {
    /** The campaigns of this app: {"campaigns": [...]}, or null when the call fails. */
    fun fetchCampaigns(): JSONObject? = null

    /** One campaign's payload, or null when the call fails. */
    fun fetchPayload(campaignId: String): JSONObject? = null
}
