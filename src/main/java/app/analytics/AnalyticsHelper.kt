package app.analytics

import android.content.Context
import app.event.EventHandler
import core.SdkInstanceManager
import events.Properties
import model.EnrichedEvent
import model.SdkInstance

/** Event tracking by app id or on the default instance. An unknown app id tracks nothing. */
object AnalyticsHelper {

    /** Tracks an event on the default instance. */
    fun trackEvent(context: Context, eventName: String, attributes: Properties) {
        val sdkInstance = SdkInstanceManager.getDefaultSdkInstance() ?: return
        track(context, sdkInstance, eventName, attributes)
    }

    /** Tracks an event that the SDK raises itself on the instance of [appId]. */
    fun trackSystemEvent(context: Context, systemEventName: String, properties: Properties, appId: String) {
        val sdkInstance = SdkInstanceManager.getSdkInstance(appId) ?: return
        track(context, sdkInstance, systemEventName, properties)
    }

    private fun track(context: Context, sdkInstance: SdkInstance, name: String, properties: Properties) {
        EventHandler(sdkInstance).trackEvent(context, EnrichedEvent(name, properties.getPayload()))
    }
}
