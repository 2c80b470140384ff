package model

import campaign.CampaignMeta
import org.json.JSONObject
import utils.strings

/** The payload of an HTML campaign: the page, and the assets it loads relative to its folder. */
class HtmlCampaignPayload(
    campaignId: String,
    campaignName: String,
    templateType: String,
    dismissInterval: Long,
    campaignContext: Map<String, Any>?,
    val htmlMeta: HtmlMeta?,
    val htmlContent: String
) : CampaignPayload(campaignId, campaignName, templateType, dismissInterval, campaignContext) {

    companion object {
        /** The campaign's payload as served: {"html", "assets": [urls], "dismiss_interval"}. */
        fun fromJson(meta: CampaignMeta, json: JSONObject): HtmlCampaignPayload {
            val assets = json.optJSONArray("assets")
            return HtmlCampaignPayload(
                meta.campaignId,
                meta.campaignName,
                meta.templateType,
                json.optLong("dismiss_interval"),
                meta.campaignContext,
                assets?.let { HtmlMeta(it.strings().toSet()) },
                json.getString("html")
            )
        }
    }
}

/** The URLs of the files an HTML campaign needs. */
class HtmlMeta(val assets: Set<String>)
