package app.inapp.internal

import android.content.Context
import events.Properties
import model.SdkInstance
import org.json.JSONArray
import org.json.JSONObject

/** The campaign attributes that in-app events carry, and whether in-apps may be tracked. */
internal object CampaignAttributes {
    fun addCampaignAttributes(properties: Properties, campaignId: String, campaignName: String, campaignContext: Map<String, Any>?) {
        properties.addAttribute("campaign_id", campaignId).addAttribute("campaign_name", campaignName)
        campaignContext?.forEach { (name, value) -> properties.addAttribute(name, value) }
    }

    /** The in-app attributes of an instance: the contexts it has set. */
    fun getAttributes(sdkInstance: SdkInstance): JSONObject =
        JSONObject().put("contexts", JSONArray(InAppInstanceRegistry.getStore(sdkInstance).contexts))

    fun isInAppEnabled(context: Context, sdkInstance: SdkInstance): Boolean =
        !InAppInstanceRegistry.getManager(sdkInstance).isInAppDisabled
}
