package campaign

import app.types.InAppPosition
import app.types.InAppType
import org.json.JSONObject

/** General campaigns are shown on request; smart-trigger ones once their trigger is evaluated. */
enum class CampaignSubType {
    GENERAL,
    SMART_TRIGGER
}

data class FrequencyCapping(val ignoreGlobalDelay: Boolean, val count: Long, val delay: Long)

data class DeliveryControl(val priority: Long, val frequencyCapping: FrequencyCapping)

data class Rules(val screenName: String?, val contexts: List<String>?)

/** [delay] is the display delay in seconds. */
data class DisplayControl(val rules: Rules, val delay: Long)

/** A campaign as the backend serves it; times are epoch millis. */
data class CampaignMeta(
    val campaignId: String,
    val campaignName: String,
    val expiryTime: Long,
    val updatedTime: Long,
    val display: DisplayControl,
    val templateType: String,
    val delivery: DeliveryControl,
    val trigger: JSONObject?,
    val campaignContext: Map<String, Any>?,
    val campaignSubType: CampaignSubType,
    val inAppType: InAppType?,
    val orientations: Set<String>,
    val position: InAppPosition?,
    val isTestCampaign: Boolean,
)
