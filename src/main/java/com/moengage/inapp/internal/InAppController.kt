package com.moengage.inapp.internal

import android.content.Context
import app.campaign.InAppCampaignData
import app.inapp2.InAppInstanceRegistry
import app.inapp2.trackShown
import app.listeners.SelfHandledListener
import app.repository.PayloadMapper
import model.SdkInstance
import qn.InAppData
import utils.CoreUtils
import utils.ThreadUtils

/** The in-app module of one SDK instance: campaign sync, self-handled delivery and contexts. */
class InAppController(private val sdkInstance: SdkInstance) {
    private val tag = "InApp_InAppController"
    private val store get() = InAppInstanceRegistry.getStore(sdkInstance)

    fun syncCampaigns(context: Context) {
        InAppInstanceRegistry.getRepository(context, sdkInstance).syncCampaigns()
        store.isSynced = true
    }

    /** Answers the self-handled requests that waited for the sync. */
    fun processPendingCampaigns(context: Context) {
        val pending = synchronized(store.pendingSelfHandled) {
            store.pendingSelfHandled.toList().also { store.pendingSelfHandled.clear() }
        }
        pending.forEach { deliverSelfHandled(context, it) }
    }

    fun fetchSelfHandled(context: Context, listener: SelfHandledListener) {
        CoreUtils.getApplicationContext(context)
        sdkInstance.taskHandler.execute {
            val waiting = synchronized(store.pendingSelfHandled) {
                (!store.isSynced).also { if (it) store.pendingSelfHandled.add(listener) }
            }
            if (!waiting) deliverSelfHandled(context, listener)
        }
    }

    /** Hands the eligible self-handled campaign, after its display delay, or null to [listener]. */
    private fun deliverSelfHandled(context: Context, listener: SelfHandledListener) {
        try {
            val repository = InAppInstanceRegistry.getRepository(context, sdkInstance)
            val deliveryHandler = InAppInstanceRegistry.getDeliveryHandler(sdkInstance)
            val campaign = deliveryHandler.getEligibleCampaign(PayloadMapper().mapToCampaigns(repository.getAllCampaigns())) {
                it.templateType == "SELF_HANDLED"
            }
            val meta = campaign?.campaignMeta
            val payload = meta?.let { repository.fetchPayload(it.campaignId) }
            if (meta == null || payload == null) return ThreadUtils.runOnMainThread { listener.onSelfHandled(null) }
            val data = InAppCampaignData(InAppData(meta.campaignId, meta.campaignName, meta.campaignContext), payload.optString("payload"))
            deliveryHandler.scheduleDisplay(repository.getCampaignById(meta.campaignId)!!, meta.display.delay) {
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

    fun saveContexts(contexts: Set<String>) {
        store.contexts = contexts
    }
}
