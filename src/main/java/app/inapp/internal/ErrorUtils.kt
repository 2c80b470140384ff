package app.inapp.internal

import model.CampaignPayload
import model.SdkInstance

/** Reports in-app display failures. */
object ErrorUtils {
    private const val tag = "InApp_8.5.0_ErrorUtils"

    /** The web view could not be created: the campaign's impression fails as web view disabled. */
    fun handleWebViewError(t: Throwable, payload: CampaignPayload, sdkInstance: SdkInstance) {
        sdkInstance.logger.log(1, t) { "$tag handleWebViewError() : ${payload.campaignId}" }
        InAppInstanceRegistry.getRestClient(sdkInstance).reportImpressionFailure(payload, "IMP_WEB_VIEW_DISABLED")
    }
}
