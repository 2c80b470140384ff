package app.event

import android.content.Context
import app.helper.SdkUtils
import campaign.CampaignModule
import core.CoreRepository
import entity.DataPointEntity
import model.EnrichedEvent
import model.SdkInstance
import org.json.JSONObject
import trigger.evaluator.CampaignHandler
import utils.TimeUtils

/**
 * Keeps each tracked event of an instance as a data point on the device. Nothing is kept while the
 * SDK is disabled; after a data-tracking opt-out only the remote config's whitelisted events are.
 * Each kept event goes on to the trigger evaluator of the in-app campaigns.
 */
class EventHandler(private val sdkInstance: SdkInstance) {
    private val tag = "Core_EventHandler"

    fun trackEvent(context: Context, event: EnrichedEvent) {
        val dataStore = CoreRepository.getDataStore(context, sdkInstance)
        if (!SdkUtils.isSdkEnabled(context, sdkInstance) || (dataStore.getFenlaVelStatus().isEnabled() &&
                event.name !in sdkInstance.remoteConfig.fenlaVelConfig.whitelistedEvents)
        ) {
            sdkInstance.logger.log { "$tag trackEvent() : ${event.name} not tracked" }
            return
        }
        val time = TimeUtils.currentMillis()
        val details = JSONObject().put("name", event.name).put("attributes", event.attributes).put("time", time)
        dataStore.addDataPoint(DataPointEntity(-1, time, details.toString()))
        CampaignHandler(context, sdkInstance, CampaignModule.IN_APP).onEventPerformed(event)
    }
}
