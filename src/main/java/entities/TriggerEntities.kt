package entities

import campaign.CampaignModule
import model.EnrichedEvent
import org.json.JSONObject

/** A campaign handed to the evaluator: its id, its trigger JSON and its expiry (epoch ms). */
class CampaignData(val campaignId: String, val trigger: JSONObject, val expiryTime: Long)

/** One campaign's path and progress; -1 marks an unset time or job id. */
data class CampaignState(
    val module: CampaignModule,
    val campaignId: String,
    var expiryTime: Long,
    val campaignPath: List<EventNode>,
    var primaryOccurredTime: Long,
    val waitPeriod: Long,
    var jobId: Int,
    var lastPerformedPrimaryEvent: EnrichedEvent? = null
)

/**
 * One event of a campaign path: a primary event, or a step after it ([nextNodes]). A
 * has-not-executed step is met when its event does not happen within the wait period.
 */
data class EventNode(
    val eventName: String,
    val attributes: JSONObject,
    val hasNotExecuted: Boolean,
    val nextNodes: List<EventNode>,
    var isMatched: Boolean = false
)

/** A performed event as the evaluator tests it: its name and the attribute values conditions read. */
data class TriggerEvent(val name: String, val attributes: JSONObject)

enum class TriggerPoint {
    EVENT_PERFORMED,

    /** The has-not-executed job, run when the wait period ends. */
    SCHEDULED_JOB
}

enum class EvaluationResult {
    SUCCESS,
    CAMPAIGN_EXPIRED,
    SECONDARY_PATH_EXPIRED,
    PATH_NOT_COMPLETED
}

enum class ExpiryType {
    CAMPAIGN_EXPIRED,
    SECONDARY_PATH_TIME_EXPIRED
}
