package app.tracking

import app.campaign.UpdateCampaignState
import app.event.EventHandler
import app.events.CustomEvent
import app.types.StateUpdateType
import model.SdkInstance
import utils.CoreUtils

/** Tracks the in-app module's events and shown states for callers that hold no context. */
object EventTracker {
    fun trackEvent(sdkInstance: SdkInstance, event: CustomEvent) {
        val context = CoreUtils.applicationContext ?: return
        EventHandler(sdkInstance).trackEvent(context, event)
    }

    /** Records that the app showed a self-handled campaign. */
    fun trackShownCampaign(sdkInstance: SdkInstance, campaignId: String) {
        val context = CoreUtils.applicationContext ?: return
        sdkInstance.taskHandler.execute {
            UpdateCampaignState(context, sdkInstance, StateUpdateType.SHOWN, campaignId, true).update()
        }
    }
}
