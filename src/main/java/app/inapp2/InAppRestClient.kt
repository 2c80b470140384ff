package app.inapp2

import model.CampaignPayload
import model.SdkInstance

/** The in-app module's reports to the backend. */
class InAppRestClient(private val sdkInstance: SdkInstance) {
    private val tag = "InApp_8.5.0_InAppRestClient"

    /** A campaign that was due could not be shown, for [reason]. */
    fun reportImpressionFailure(payload: CampaignPayload, reason: String) {
        sdkInstance.logger.log(1) { "$tag reportImpressionFailure() : ${payload.campaignId} $reason" }
    }
}
