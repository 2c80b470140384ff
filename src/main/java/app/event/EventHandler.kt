package app.event

import android.content.Context
import core.CoreRepository
import entity.DataPointEntity
import model.EnrichedEvent
import model.SdkInstance
import org.json.JSONObject
import utils.TimeUtils

/** Keeps each tracked event of an instance as a data point on the device. */
class EventHandler(private val sdkInstance: SdkInstance) {
    private val tag = "Core_EventHandler"

    fun trackEvent(context: Context, event: EnrichedEvent) {
        sdkInstance.logger.log { "$tag trackEvent() : ${event.name}" }
        val time = TimeUtils.currentMillis()
        val details = JSONObject().put("name", event.name).put("attributes", event.attributes).put("time", time)
        CoreRepository.getDataStore(context, sdkInstance).addDataPoint(DataPointEntity(-1, time, details.toString()))
    }
}
