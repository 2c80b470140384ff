/*
 * Maps evaluator campaign states to and from CampaignEntity rows in LocalRepository, serialising
 * each path as nested JSON under a path key; the other methods pass straight through to the
 * repository.
 */
package trigger.evaluator

import campaign.CampaignModule
import entities.CampaignState
import entities.EventNode
import entity.CampaignEntity
import org.json.JSONArray
import org.json.JSONObject
import repository.LocalRepository

/** The evaluator's campaign states and last has-not job id, stored through [LocalRepository]. */
class EvaluatorRepository(private val localRepository: LocalRepository) {

    fun saveCampaignState(state: CampaignState) {
        val entity = CampaignEntity(
            state.campaignId,
            state.module,
            JSONObject().put("path", pathToJson(state.campaignPath)),
            state.primaryOccurredTime,
            state.expiryTime,
            state.waitPeriod,
            state.jobId,
            state.lastPerformedPrimaryEvent
        )
        // Upserts: an existing row for the campaign id is updated in place, otherwise a new row is
        // inserted.
        if (localRepository.isCampaignPathExist(state.campaignId)) {
            localRepository.updateCampaign(entity)
        } else {
            localRepository.saveCampaign(entity)
        }
    }

    /**
     * Reads only the module's active campaigns and rebuilds each path from the path key that
     * saveCampaignState writes.
     */
    fun getAllCampaignStates(module: CampaignModule): List<CampaignState> =
        localRepository.getActiveCampaignsForModule(module).map {
            CampaignState(
                it.module,
                it.campaignId,
                it.campaignExpiryTime,
                pathFromJson(it.campPath.getJSONArray("path")),
                it.primaryEventTime,
                it.timeForNextEvent,
                it.jobId,
                it.primaryEvent
            )
        }

    fun updateExpiryTime(campaignId: String, expiryTime: Long) =
        localRepository.updateExpiryTimeForCampaign(campaignId, expiryTime)

    fun deleteCampaignState(campaignId: String) = localRepository.deleteCampaign(campaignId)

    fun deleteAllCampaignStates(module: CampaignModule) = localRepository.deleteAllCampaignsForModule(module)

    fun getScheduledJobIds(module: CampaignModule): List<Int> = localRepository.getAllJobIdsForModule(module)

    fun saveLastHasNotJobId(jobId: Int) = localRepository.saveLastScheduledJobId(jobId)

    fun getLastHasNotJobId(): Int = localRepository.getLastScheduledJobId()

    /** Nodes keep the trigger's keys, so [TriggerParser.parseNode] reads them back. */
    private fun pathToJson(nodes: List<EventNode>): JSONArray = JSONArray(nodes.map {
        // Writes is_matched and has_not_executed alongside the trigger keys, so a node's progress
        // survives a reload; next_nodes is always written, even as an empty array.
        JSONObject()
            .put("event_name", it.eventName)
            .put("attributes", it.attributes)
            .put("has_not_executed", it.hasNotExecuted)
            .put("is_matched", it.isMatched)
            .put("next_nodes", pathToJson(it.nextNodes))
    })

    /**
     * Depth first: each node's next_nodes is rebuilt before the node itself, and getJSONArray
     * throws if a stored node lacks that key.
     */
    private fun pathFromJson(nodes: JSONArray): List<EventNode> = (0 until nodes.length()).map {
        val node = nodes.getJSONObject(it)
        TriggerParser.parseNode(node, pathFromJson(node.getJSONArray("next_nodes")))
    }
}
