package app.repository

import app.model.CampaignState
import app.types.InAppPosition
import app.types.InAppType
import campaign.CampaignMeta
import campaign.CampaignSubType
import campaign.DeliveryControl
import campaign.DisplayControl
import campaign.FrequencyCapping
import campaign.Rules
import org.json.JSONObject
import payload.InAppPayload
import utils.TimeUtils
import utils.strings
import java.util.Locale

/** A stored campaign with its parsed meta. */
data class InAppCampaign(val campaignMeta: CampaignMeta, val payload: InAppPayload) {
    val campaignState: CampaignState get() = payload.state
}

/** Reads stored campaigns; the JSON keys are the ones InAppJsonUtils.metaToJson writes. */
class PayloadMapper {
    fun mapToCampaigns(payloads: List<InAppPayload>): List<InAppCampaign> = payloads.map { mapToCampaign(it) }

    fun mapToCampaign(payload: InAppPayload) = InAppCampaign(campaignMetaFromJson(payload.campaignJson), payload)

    fun campaignMetaFromJson(json: JSONObject): CampaignMeta {
        val display = json.getJSONObject("display")
        val rules = display.optJSONObject("rules") ?: JSONObject()
        val delivery = json.getJSONObject("delivery")
        val fc = delivery.getJSONObject("fc_meta")
        return CampaignMeta(
            campaignId = json.getString("campaign_id"),
            campaignName = json.getString("campaign_name"),
            expiryTime = TimeUtils.parseTime(json.getString("expiry_time")),
            updatedTime = TimeUtils.parseTime(json.getString("updated_time")),
            display = DisplayControl(
                Rules(rules.optString("screen_name").ifBlank { null }, rules.optJSONArray("contexts")?.strings()),
                display.optLong("delay"),
            ),
            templateType = json.getString("template_type"),
            delivery = DeliveryControl(
                delivery.optLong("priority"),
                FrequencyCapping(fc.optBoolean("ignore_global_delay"), fc.optLong("count"), fc.optLong("delay")),
            ),
            trigger = json.optJSONObject("trigger"),
            campaignContext = json.optJSONObject("campaign_context")?.let { ctx ->
                ctx.keys().asSequence().associateWith { ctx.get(it) }
            },
            campaignSubType = CampaignSubType.valueOf(json.optString("campaign_sub_type", "general").uppercase(Locale.ROOT)),
            inAppType = json.optString("inapp_type").ifBlank { null }?.let { InAppType.valueOf(it) },
            orientations = json.optJSONArray("orientations")?.strings()?.toSet() ?: emptySet(),
            position = json.optString("position").ifBlank { null }?.let { InAppPosition.valueOf(it.uppercase(Locale.ROOT)) },
            isTestCampaign = json.optBoolean("is_test_campaign"),
        )
    }
}
