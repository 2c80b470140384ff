/*
 * Builds event properties for in-app campaign moments (auto-dismiss, click, dismiss and shown) and
 * passes each to AnalyticsHelper.trackSystemEvent as a system event. Each function fills a new
 * Properties with the campaign id, name and context through CampaignAttributes, then adds any
 * attribute specific to that event. The event is tagged with the SDK instance's id. Auto-dismiss
 * reads the campaign fields from InAppConfigMeta, while the other functions read them from
 * InAppData. The functions share no state and need no call order.
 */
package app.inapp.internal

import android.content.Context
import model.InAppConfigMeta
import model.SdkInstance
import model.InAppData
import events.Properties
import app.analytics.AnalyticsHelper

internal fun trackAutoDismiss(
    context: Context, sdkInstance: SdkInstance,
    inAppConfigMeta: InAppConfigMeta, dismissReason: String
) {
    val properties = Properties().apply {
        CampaignAttributes.addCampaignAttributes(
            this,
            inAppConfigMeta.campaignId,
            inAppConfigMeta.campaignName,
            inAppConfigMeta.campaignContext
        )
        // The dismiss reason is recorded under the key source.
        addAttribute("source", dismissReason)
        addDefaultAttributes()
    }
    AnalyticsHelper.trackSystemEvent(
        context,
        "MOE_IN_APP_AUTO_DISMISS",
        properties,
        sdkInstance.instanceMeta.instanceId
    )
}

internal fun trackClicked(
    context: Context,
    sdkInstance: SdkInstance,
    data: InAppData,
    widgetValue: Any?
) {
    val properties = Properties().apply {
        CampaignAttributes.addCampaignAttributes(this, data.id, data.name, data.context)
        // widget_id is added only for a positive Int or a non-blank String; zero, negatives, blank
        // text, null and other types leave it out.
        if ((widgetValue is Int && widgetValue > 0) || (widgetValue is String && widgetValue.isNotBlank())) {
            // For example, a widgetValue of 3 or "btn" is added, while 0 or " " is left out.
            addAttribute("widget_id", widgetValue)
        }
    }
    AnalyticsHelper.trackSystemEvent(
        context,
        "MOE_IN_APP_CLICKED",
        properties,
        sdkInstance.instanceMeta.instanceId
    )
}

/**
 * The dismissed event carries only the campaign attributes, with no source and no default
 * attributes.
 */
internal fun trackDismissed(context: Context, sdkInstance: SdkInstance, data: InAppData) {
    val properties = Properties().apply {
        CampaignAttributes.addCampaignAttributes(this, data.id, data.name, data.context)
    }
    AnalyticsHelper.trackSystemEvent(
        context,
        "MOE_IN_APP_DISMISSED",
        properties,
        sdkInstance.instanceMeta.instanceId
    )
}

internal fun trackShown(
    context: Context,
    sdkInstance: SdkInstance,
    data: InAppData
) {
    val properties = Properties().apply {
        CampaignAttributes.addCampaignAttributes(
            this,
            data.id,
            data.name,
            data.context
        )
        // Default attributes are added here and for auto-dismiss, but not for clicked or dismissed
        // events.
        addDefaultAttributes()
    }
    AnalyticsHelper.trackSystemEvent(
        context,
        "MOE_IN_APP_SHOWN",
        properties,
        sdkInstance.instanceMeta.instanceId
    )
}
