package app.inapp

import android.content.Context
import app.campaign.InAppCampaignData
import app.events.CustomEvent
import app.inapp.internal.CampaignAttributes
import app.inapp.internal.InAppInstanceRegistry
import app.inapp.internal.trackClicked
import app.inapp.internal.trackDismissed
import app.listeners.InteractionListener
import app.listeners.NudgeListener
import app.listeners.SelfHandledListener
import app.logging.Logger
import model.SdkInstance
import app.tracking.EventTracker
import app.types.InAppPosition
import utils.ThreadUtils
import core.SdkRegistry

class InAppHelper private constructor() {
    private val tag = "InApp_8.5.0_MoEInAppHelper"

    /**
     * This function helps add a global interaction listener to the sdk.
     */
    fun addListener(appId: String, listener: InteractionListener) {
        // An unknown appId returns silently; no listener is added and nothing is logged.
        val sdkInstance = SdkRegistry.getSdkInstance(appId) ?: return
        addInteractionListener(sdkInstance, listener)
    }

    private fun addInteractionListener(sdkInstance: SdkInstance, listener: InteractionListener) {
        // Each call adds to the listener collection of this instance's cache; nothing in this
        // class removes one.
        InAppInstanceRegistry.getStore(sdkInstance).listeners.add(listener)
    }

    /**
     * getSelfHandledInApp() method is used to fetch in app campaign data instead of immediately showing the campaigns
     * when they are available. To initiate display of the in app campaign, the [InAppCampaignData] is then passed to
     * the [showSelfHandled] method.
     *
     * @param context a valid [Context] instance
     * @param appId instance identifier
     * @param listener a callback to specify if campaigns are available or not. For successful results, it passes
     * the [InAppCampaignData], otherwise null.
     *
     * @see [showSelfHandled]
     */
    fun getSelfHandledInApp(context: Context, appId: String, listener: SelfHandledListener) {
        // A missing instance still gets a callback, with null and on the main thread, so a caller
        // waiting for a result always hears back.
        SdkRegistry.getSdkInstance(appId)?.let { instance ->
            fetchSelfHandledInApp(instance, context, listener)
        } ?: run {
            Logger.print(1) { "$tag getSelfHandledInApp() : Instance not found" }
            ThreadUtils.runOnMainThread { listener.onSelfHandled(null) }
        }
    }

    private fun fetchSelfHandledInApp(sdkInstance: SdkInstance, context: Context, callback: SelfHandledListener) {
        sdkInstance.logger.print { "$tag getSelfHandledInApp() : " }
        InAppInstanceRegistry.getController(sdkInstance).fetchSelfHandled(context, callback)
    }

    /**
     * Enables in-app campaigns.
     */
    fun enableInApps() {
        com.moengage.inapp.internal.InAppSwitch.getInstance().setInAppsEnabled(true)
    }

    /**
     * Clear the context after completing a particular flow.
     * This can be used for clearing context manually.
     *
     */
    fun resetContext(appId: String) {
        SdkRegistry.getSdkInstance(appId)?.let {
            sendContextReset(it)
        }
    }

    private fun sendContextReset(sdkInstance: SdkInstance) {
        // A reset is an empty set of saved contexts. The CONTEXT_RESET event is tracked after the
        // save and carries the same campaign attributes as CONTEXT_SET.
        InAppInstanceRegistry.getController(sdkInstance).saveContexts(emptySet())
        EventTracker.trackEvent(sdkInstance, CustomEvent("CONTEXT_RESET", attributes = CampaignAttributes.getAttributes(sdkInstance)))
    }

    /**
     * Tracks a click on a self handled in app campaign.
     *
     * @param context a valid [Context] instance
     * @param data in app campaign data
     */
    fun showInAppCampaign(context: Context, data: InAppCampaignData, widgetId: Int) {
        // This uses the default instance, not an appId. With no default instance the call does
        // nothing.
        val instance = SdkRegistry.getDefaultSdkInstance() ?: return
        handleShownCampaign(context, instance, data, widgetId)
    }

    private fun handleShownCampaign(context: Context, sdkInstance: SdkInstance, data: InAppCampaignData, widgetId: Int) {
        // When in-apps are disabled, no click is tracked. Otherwise widgetId is passed to trackClicked
        // unchanged.
        if (CampaignAttributes.isInAppEnabled(context, sdkInstance).not()) return
        trackClicked(context, sdkInstance, data.campaign, widgetId)
    }

    /**
     * Used to show a self handled inapp campaigns.
     * @param context a valid [Context] instance
     * @param data a valid campaign that can be shown to the user.
     */
    fun showSelfHandled(context: Context, data: InAppCampaignData) {
        val instance = SdkRegistry.getDefaultSdkInstance() ?: return
        trackSelfHandledShown(context, instance, data)
    }

    private fun trackSelfHandledShown(context: Context, instance: SdkInstance, campaign: InAppCampaignData) {
        // When in-apps are disabled, nothing is displayed and no shown event is tracked.
        if (CampaignAttributes.isInAppEnabled(context, instance).not()) return
        // Display is handed to the controller before the shown event is tracked for the campaign
        // id.
        InAppInstanceRegistry.getController(instance).displaySelfHandled(context, campaign)
        EventTracker.trackShownCampaign(instance, campaign.campaign.id)
    }

    /**
     * Tracks the dismissal of a self handled in app campaign.
     *
     * @param context a valid [Context] instance
     * @param data in app campaign data
     */
    fun selfHandledDismissed(context: Context, data: InAppCampaignData) {
        val instance = SdkRegistry.getDefaultSdkInstance() ?: return
        dismissSelfHandled(context, instance, data)
    }

    private fun dismissSelfHandled(context: Context, instance: SdkInstance, inAppCampaignData: InAppCampaignData) {
        // The enabled check sits inside the try too. Any exception from it or from tracking is
        // logged at level 1 and never reaches the caller.
        try {
            if (CampaignAttributes.isInAppEnabled(context, instance).not()) return
            trackDismissed(context, instance, inAppCampaignData.campaign)
        } catch (e: Exception) {
            instance.logger.print(1, e) { "$tag selfHandledDismissed() : " }
        }
    }

    /**
     * Sets a listener for callbacks on an InApp event.
     *
     * @param appId instance identifier
     * @param listener a [NudgeListener]
     */
    fun setNudgeListener(appId: String, listener: NudgeListener?) {
        val instance = SdkRegistry.getSdkInstance(appId) ?: return
        registerNudgeListener(instance, listener)
    }

    /**
     * Sets a listener for callbacks on an InApp event.
     *
     * @param sdkInstance SDK instance
     * @param listener a [NudgeListener]
     */
    private fun registerNudgeListener(sdkInstance: SdkInstance, listener: NudgeListener?) {
        // Passing null replaces and so clears any earlier nudge listener.
        InAppInstanceRegistry.getStore(sdkInstance).nudgeListener = listener
    }

    /**
     * Set contexts for a particular flow.
     */
    fun setContexts(contexts: Set<String>, appId: String) {
        // When the appId does not resolve, contexts are not saved and no CONTEXT_SET event is
        // sent.
        SdkRegistry.getSdkInstance(appId)?.let {
            storeContexts(it, contexts)
        }
    }

    private fun storeContexts(sdkInstance: SdkInstance, contexts: Set<String>) {
        // Saving an empty set here clears contexts like resetContext does, but the event tracked
        // is CONTEXT_SET.
        InAppInstanceRegistry.getController(sdkInstance).saveContexts(contexts)
        EventTracker.trackEvent(sdkInstance, CustomEvent("CONTEXT_SET", attributes = CampaignAttributes.getAttributes(sdkInstance)))
    }

    /**
     * Sets the listener for self handled in app campaigns.
     *
     * @param appId instance identifier
     * @param callback a callback to specify if campaigns are available or not. For successful results,
     * it passes the [InAppCampaignData]
     */
    fun setSelfHandledListener(appId: String, callback: SelfHandledListener?) {
        SdkRegistry.getSdkInstance(appId)?.let {
            storeSelfHandledListener(it, callback)
        }
    }

    private fun storeSelfHandledListener(sdk: SdkInstance, listener: SelfHandledListener?) {
        sdk.logger.print { "$tag setSelfHandledListener() : Setting self handled listener" }
        // Passing null clears the self-handled listener for this instance.
        InAppInstanceRegistry.getStore(sdk).selfHandledListener = listener
    }

    /**
     * Display an in app at current screen.
     * @param context a valid [Context] instance
     * @param appId instance identifier
     */
    fun showInApp(context: Context, appId: String) {
        // A missing instance is only logged here; unlike getSelfHandledInApp, no callback is made.
        val instance = SdkRegistry.getSdkInstance(appId) ?: run {
            Logger.print { "$tag showInApp() : Instance not initialised, cannot process further" }
            return
        }
        displayInApp(instance, context)
    }

    private fun displayInApp(sdkInstance: SdkInstance, context: Context) {
        InAppInstanceRegistry.getController(sdkInstance).displayInApp(context)
    }

    fun showNudge(context: Context, inAppPosition: InAppPosition, instanceName: String?) {
        // The instance is looked up by name, which may be null, not by appId.
        val instance = SdkRegistry.getSdkInstanceByName(instanceName) ?: run {
            Logger.print { "$tag showNudge() : Instance not initialised, cannot process further" }
            return
        }
        displayNudge(instance, context, inAppPosition)
    }

    private fun displayNudge(sdkInstance: SdkInstance, context: Context, position: InAppPosition) {
        InAppInstanceRegistry.getController(sdkInstance).displayNudge(context, position)
    }

    companion object {
        private var instance: InAppHelper? = null

        fun getInstance(): InAppHelper {
            return instance ?: synchronized(InAppHelper::class.java) {
                // The second check inside the lock stops a thread that waited on it from creating
                // another instance.
                instance ?: InAppHelper().also { instance = it }
            }
        }
    }
}
