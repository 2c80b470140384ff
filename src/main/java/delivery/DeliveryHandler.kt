package delivery

import app.inapp.internal.DelayedInAppData
import app.inapp.internal.InAppInstanceRegistry
import app.inapp.internal.TaskScheduler
import app.repository.InAppCampaign
import campaign.CampaignMeta
import model.SdkInstance
import payload.InAppPayload
import utils.TimeUtils

/** Picks the campaign to show and runs its display, after its delay when it has one. */
class DeliveryHandler(private val sdkInstance: SdkInstance) {
    /**
     * The campaign of [campaigns] that [filter] accepts and that is not expired, within its show
     * count and delay, whose contexts (if any) are set and whose trigger (if any) was met; the
     * highest priority value wins.
     */
    fun getEligibleCampaign(campaigns: List<InAppCampaign>, filter: (CampaignMeta) -> Boolean): InAppCampaign? {
        val nowMillis = TimeUtils.currentMillis()
        val store = InAppInstanceRegistry.getStore(sdkInstance)
        val contexts = store.contexts
        return campaigns.filter { campaign ->
            val meta = campaign.campaignMeta
            val capping = meta.delivery.frequencyCapping
            val ruleContexts = meta.display.rules.contexts
            filter(meta) && meta.expiryTime > nowMillis &&
                (capping.count <= 0 || campaign.campaignState.showCount < capping.count) &&
                campaign.campaignState.lastShowTime + capping.delay <= nowMillis / 1000 &&
                (ruleContexts.isNullOrEmpty() || ruleContexts.any { it in contexts }) &&
                (meta.trigger == null || meta.campaignId in store.triggeredCampaigns)
        }.maxByOrNull { it.campaignMeta.delivery.priority }
    }

    /**
     * Runs [show] now, or after [delaySeconds], keeping the campaign as delayed until then. A met
     * trigger is used up by the display.
     */
    fun scheduleDisplay(payload: InAppPayload, delaySeconds: Long, show: () -> Unit) {
        InAppInstanceRegistry.getStore(sdkInstance).triggeredCampaigns.remove(payload.campaignId)
        if (delaySeconds <= 0) return show()
        val delayed = InAppInstanceRegistry.getStore(sdkInstance).delayedInApps
        synchronized(delayed) {
            delayed[payload.campaignId] = DelayedInAppData(payload, TaskScheduler.schedule(delaySeconds) {
                synchronized(delayed) { delayed.remove(payload.campaignId) }
                show()
            })
        }
    }
}
