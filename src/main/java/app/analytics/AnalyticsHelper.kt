package app.analytics

import android.content.Context
import core.CoreInstanceProvider
import core.SdkInstanceManager
import events.Properties
import model.Attribute
import model.SdkInstance
import utils.CoreUtils

/** Event tracking and user attributes by app id or on the default instance; an unknown app id does nothing. */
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

    /** Sets a user attribute on the default instance. */
    @JvmStatic
    fun setAttribute(name: String, value: Any) {
        val context = CoreUtils.applicationContext ?: return
        val sdkInstance = SdkInstanceManager.getDefaultSdkInstance() ?: return
        CoreInstanceProvider.getController(sdkInstance).setUserAttribute(context, Attribute(name, value))
    }

    private fun track(context: Context, sdkInstance: SdkInstance, name: String, properties: Properties) {
        CoreInstanceProvider.getController(sdkInstance).trackEvent(context, name, properties)
    }
}
