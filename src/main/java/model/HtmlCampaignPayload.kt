package model

import org.json.JSONObject

/** The payload of an HTML campaign: the page, and the assets it loads relative to its folder. */
class HtmlCampaignPayload(
    campaignId: String,
    campaignName: String,
    templateType: String,
    dismissInterval: Long,
    val htmlMeta: HtmlMeta?,
    val htmlContent: String
) : CampaignPayload(campaignId, campaignName, templateType, dismissInterval) {

    companion object {
        /** Reads the payload the backend serves for a campaign. */
        fun fromJson(json: JSONObject): HtmlCampaignPayload {
            val assets = json.optJSONArray("assets")
            return HtmlCampaignPayload(
                json.getString("campaign_id"),
                json.optString("campaign_name"),
                json.optString("template_type", "POP_UP"),
                json.optLong("dismiss_interval"),
                assets?.let { HtmlMeta((0 until it.length()).map(it::getString).toSet()) },
                json.getString("html")
            )
        }
    }
}

/** The URLs of the files an HTML campaign needs. */
class HtmlMeta(val assets: Set<String>)
