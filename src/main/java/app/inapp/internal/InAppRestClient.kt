package app.inapp.internal

import model.CampaignPayload
import model.SdkInstance
import utils.CoreUtils

/** The in-app module's reports to the backend. */
class InAppRestClient(private val sdkInstance: SdkInstance) {
    /** Tells the backend why a campaign could not be shown; sent on the instance's task thread. */
    fun reportImpressionFailure(payload: CampaignPayload, reason: String) {
        val context = CoreUtils.applicationContext ?: return
        sdkInstance.taskHandler.execute {
            InAppInstanceRegistry.getRepository(context, sdkInstance).reportImpressionFailure(payload.campaignId, reason)
        }
    }
}
