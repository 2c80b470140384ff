package trigger.evaluator

import entities.ExpiryType
import model.EnrichedEvent

/** Set by a module on the evaluator's cache: learns which campaigns passed and which expired. */
interface CampaignEvaluationListener {
    /** Campaign ids with the primary event that started each path. */
    fun onCampaignsEvaluated(campaigns: Map<String, EnrichedEvent>)

    fun onCampaignsExpired(expiryType: ExpiryType, campaignIds: Set<String>)
}
