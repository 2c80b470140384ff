package trigger.evaluator

import entities.CampaignState
import entities.EvaluationResult
import entities.EventNode
import entities.TriggerPoint
import model.SdkInstance
import utils.TimeUtils

/** Decides whether a campaign's path is complete, expired or still open. */
class PathEvaluator(private val sdkInstance: SdkInstance) {
    private val tag = "TriggerEvaluator_1.2.0_PathEvaluator"

    /** The primary event happened longer ago than the wait period (0: no limit). */
    fun isSecondaryPathExpired(state: CampaignState): Boolean =
        state.primaryOccurredTime != -1L && state.waitPeriod > 0 &&
            TimeUtils.currentMillis() > state.primaryOccurredTime + state.waitPeriod

    /** An event after the wait period no longer counts; the scheduled job runs when it ends. */
    fun evaluateCampaign(point: TriggerPoint, state: CampaignState): EvaluationResult {
        val pathExpired = isSecondaryPathExpired(state)
        val result = when {
            state.expiryTime < TimeUtils.currentMillis() -> EvaluationResult.CAMPAIGN_EXPIRED
            pathExpired && point == TriggerPoint.EVENT_PERFORMED -> EvaluationResult.SECONDARY_PATH_EXPIRED
            state.campaignPath.any { isCompleted(it, point) } -> EvaluationResult.SUCCESS
            pathExpired -> EvaluationResult.SECONDARY_PATH_EXPIRED
            else -> EvaluationResult.PATH_NOT_COMPLETED
        }
        sdkInstance.logger.log { "$tag evaluateCampaign() : ${state.campaignId} $point $result" }
        return result
    }

    /**
     * A matched primary node whose steps are all met: a secondary event happened, a has-not-executed
     * event did not happen by the time the scheduled job runs.
     */
    private fun isCompleted(node: EventNode, point: TriggerPoint): Boolean =
        node.isMatched && node.nextNodes.all {
            if (it.hasNotExecuted) point == TriggerPoint.SCHEDULED_JOB && !it.isMatched else it.isMatched
        }
}
