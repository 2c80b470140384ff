package com.moengage.inapp.internal

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.campaign.UpdateCampaignState
import app.inapp.internal.trackAutoDismiss
import app.types.InAppPosition
import app.types.InAppType
import app.types.StateUpdateType
import model.InAppConfigMeta
import campaign.CampaignMeta
import inapp.view.HtmlViewEngine
import model.HtmlCampaignPayload
import utils.DeviceUtils
import app.campaign.InAppCampaignData
import app.inapp.internal.InAppInstanceRegistry
import app.inapp.internal.trackShown
import app.listeners.SelfHandledListener
import app.repository.InAppCampaign
import app.repository.PayloadMapper
import app.inapp.internal.CampaignAttributes
import org.json.JSONObject
import campaign.CampaignModule
import entities.CampaignData
import entities.ExpiryType
import model.EnrichedEvent
import model.SdkInstance
import model.InAppData
import utils.CoreUtils
import trigger.evaluator.CampaignEvaluationListener
import trigger.evaluator.CampaignHandler
import trigger.evaluator.RepositoryProvider
import utils.ThreadUtils
import java.util.concurrent.atomic.AtomicBoolean

/** The in-app module of one SDK instance: campaign sync, self-handled delivery and contexts. */
class InAppController(private val sdkInstance: SdkInstance) {
    private val tag = "InApp_InAppController"
    private val store get() = InAppInstanceRegistry.getStore(sdkInstance)

    private val triggerJoined = AtomicBoolean(false)

    /** Stores the served campaigns and hands the triggered ones to the trigger evaluator. */
    fun syncCampaigns(context: Context) {
        val appContext = CoreUtils.getApplicationContext(context)
        val campaignHandler = CampaignHandler(appContext, sdkInstance, CampaignModule.IN_APP)
        if (triggerJoined.compareAndSet(false, true)) {
            RepositoryProvider.getCache(sdkInstance).setListener(CampaignModule.IN_APP, TriggeredCampaigns(appContext))
            campaignHandler.onSdkInitialised()
        }
        val repository = InAppInstanceRegistry.getRepository(appContext, sdkInstance)
        if (repository.syncCampaigns()) {
            campaignHandler.updateCampaignsForEvaluation(PayloadMapper().mapToCampaigns(repository.getAllCampaigns()).mapNotNull { campaign ->
                val meta = campaign.campaignMeta
                meta.trigger?.let { CampaignData(meta.campaignId, it, meta.expiryTime) }
            })
        }
        store.isSynced = true
    }

    /** Campaigns whose trigger events happened become eligible once, and only they are delivered; expired ones are dropped. */
    private inner class TriggeredCampaigns(private val context: Context) : CampaignEvaluationListener {
        override fun onCampaignsEvaluated(campaigns: Map<String, EnrichedEvent>) {
            store.triggeredCampaigns.addAll(campaigns.keys)
            val met: (CampaignMeta) -> Boolean = { it.campaignId in campaigns }
            store.selfHandledListener?.let { deliverSelfHandled(context, it, met) }
            displayInApp(context, met)
        }

        override fun onCampaignsExpired(expiryType: ExpiryType, campaignIds: Set<String>) {
            if (expiryType == ExpiryType.CAMPAIGN_EXPIRED) store.triggeredCampaigns.removeAll(campaignIds)
        }
    }

    /** Answers the self-handled requests that waited for the sync. */
    fun processPendingCampaigns(context: Context) {
        val pending = synchronized(store.pendingSelfHandled) {
            store.pendingSelfHandled.toList().also { store.pendingSelfHandled.clear() }
        }
        pending.forEach { deliverSelfHandled(context, it) }
    }

    fun fetchSelfHandled(context: Context, listener: SelfHandledListener) {
        sdkInstance.taskHandler.execute {
            val waiting = synchronized(store.pendingSelfHandled) {
                (!store.isSynced).also { if (it) store.pendingSelfHandled.add(listener) }
            }
            if (!waiting) deliverSelfHandled(context, listener)
        }
    }

    /**
     * Hands the eligible self-handled campaign that [met] accepts, after its display delay, to [listener];
     * when there is none, null, unless [met] narrowed the choice to the campaigns whose trigger was met.
     */
    private fun deliverSelfHandled(context: Context, listener: SelfHandledListener, met: ((CampaignMeta) -> Boolean)? = null) {
        try {
            val (campaign, payload) = eligibleCampaign(context) { it.templateType == "SELF_HANDLED" && met?.invoke(it) != false }
                ?: run {
                    if (met == null) ThreadUtils.runOnMainThread { listener.onSelfHandled(null) }
                    return
                }
            val meta = campaign.campaignMeta
            val data = InAppCampaignData(InAppData(meta.campaignId, meta.campaignName, meta.campaignContext), payload.optString("payload"))
            InAppInstanceRegistry.getDeliveryHandler(sdkInstance).scheduleDisplay(campaign.payload, meta.display.delay) {
                ThreadUtils.runOnMainThread { listener.onSelfHandled(data) }
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag deliverSelfHandled() : " }
            ThreadUtils.runOnMainThread { listener.onSelfHandled(null) }
        }
    }

    /** The app shows a self-handled campaign itself; the SDK records that it was shown. */
    fun displaySelfHandled(context: Context, data: InAppCampaignData) {
        trackShown(context, sdkInstance, data.campaign)
    }

    /** Shows the eligible HTML campaign that [met] accepts for the current activity, other than a nudge. */
    fun displayInApp(context: Context, met: (CampaignMeta) -> Boolean = { true }) =
        showHtmlCampaign(context) { it.templateType != "NON_INTRUSIVE" && met(it) }

    /** Shows the eligible HTML nudge for [position]; ANY takes a nudge of any position. */
    fun displayNudge(context: Context, position: InAppPosition) = showHtmlCampaign(context) {
        it.templateType == "NON_INTRUSIVE" && (position == InAppPosition.ANY || it.position == position)
    }

    private fun showHtmlCampaign(context: Context, filter: (CampaignMeta) -> Boolean) = sdkInstance.taskHandler.execute {
        val activity = InAppActivityHolder.getCurrentActivity() ?: return@execute
        if (!CampaignAttributes.isInAppEnabled(context, sdkInstance)) return@execute
        val screen = activity.javaClass.name
        val (campaign, json) = eligibleCampaign(context) {
            it.inAppType == InAppType.HTML && (it.display.rules.screenName ?: screen) == screen && filter(it)
        } ?: return@execute
        val meta = campaign.campaignMeta
        val payload = HtmlCampaignPayload.fromJson(meta, json)
        InAppInstanceRegistry.getDeliveryHandler(sdkInstance).scheduleDisplay(campaign.payload, meta.display.delay) {
            showHtmlView(context, payload)
        }
    }

    /** The eligible stored campaign that [filter] accepts, with its payload JSON; null when there is none. */
    private fun eligibleCampaign(context: Context, filter: (CampaignMeta) -> Boolean): Pair<InAppCampaign, JSONObject>? {
        val repository = InAppInstanceRegistry.getRepository(context, sdkInstance)
        val campaign = InAppInstanceRegistry.getDeliveryHandler(sdkInstance)
            .getEligibleCampaign(PayloadMapper().mapToCampaigns(repository.getAllCampaigns()), filter) ?: return null
        return campaign to (repository.fetchPayload(campaign.campaignMeta.campaignId) ?: return null)
    }

    /** Builds the view off the main thread (assets download), adds it to the activity, then records it as shown. */
    private fun showHtmlView(context: Context, payload: HtmlCampaignPayload) {
        val activity = InAppActivityHolder.getCurrentActivity() ?: return
        val view = HtmlViewEngine(activity, sdkInstance, payload, DeviceUtils.getViewCreationMeta(activity)).createInApp() ?: return
        activity.runOnUiThread {
            activity.addContentView(view, view.layoutParams)
            if (payload.dismissInterval > 0) view.postDelayed({ autoDismiss(context, view, payload) }, payload.dismissInterval * 1000)
        }
        trackShown(context, sdkInstance, InAppData(payload.campaignId, payload.campaignName, payload.campaignContext))
        UpdateCampaignState(context, sdkInstance, StateUpdateType.SHOWN, payload.campaignId, false).update()
    }

    private fun autoDismiss(context: Context, view: View, payload: HtmlCampaignPayload) {
        // A view the user dismissed before is left alone.
        val parent = view.parent as? ViewGroup ?: return
        parent.removeView(view)
        trackAutoDismiss(context, sdkInstance, InAppConfigMeta(payload.campaignId, payload.campaignName, payload.campaignContext), "timer")
    }

    fun saveContexts(contexts: Set<String>) {
        store.contexts = contexts
    }
}
