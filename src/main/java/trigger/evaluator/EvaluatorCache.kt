/*
 * Keeps per-module evaluator state in memory behind the object's own lock: campaign states, the
 * set of modules whose paths are ready, events and campaigns parked before that, and one listener
 * per module. Callers check isEvaluationPathAvailable, park input with addPendingEvent or
 * addPendingCampaign until the path is ready, then read it back and drop it with clearPendingData.
 * Listener callbacks run outside the lock.
 */
package trigger.evaluator

import campaign.CampaignModule
import entities.CampaignState
import entities.ExpiryType
import entities.TriggerPoint
import model.EnrichedEvent

/**
 * An instance's evaluator state in memory, per module: the campaign states, whether the paths are
 * ready, what arrived before they were, and the module's listener.
 */
class EvaluatorCache {
    /**
     * Insertion-ordered per module, so reads list campaigns in the order first added; re-adding an
     * existing id replaces the state but keeps its place.
     */
    private val states = mutableMapOf<CampaignModule, LinkedHashMap<String, CampaignState>>()
    private val pathsAvailable = mutableSetOf<CampaignModule>()
    private val pendingEvents = mutableMapOf<CampaignModule, MutableList<EnrichedEvent>>()
    private val pendingCampaigns = mutableMapOf<CampaignModule, LinkedHashMap<String, TriggerPoint>>()
    private val listeners = mutableMapOf<CampaignModule, CampaignEvaluationListener>()

    /**
     * Creates the module's map on first use, so reads for an unseen module give empty results, not
     * null.
     */
    private fun statesOf(module: CampaignModule) = states.getOrPut(module) { LinkedHashMap() }

    @Synchronized
    fun setListener(module: CampaignModule, listener: CampaignEvaluationListener) {
        listeners[module] = listener
    }

    @Synchronized
    fun getCampaignState(module: CampaignModule, campaignId: String): CampaignState? = statesOf(module)[campaignId]

    /**
     * A copy, so callers can iterate it while other threads add or remove states.
     */
    @Synchronized
    fun getCampaignStates(module: CampaignModule): Map<String, CampaignState> = LinkedHashMap(statesOf(module))

    @Synchronized
    fun addCampaignState(state: CampaignState) {
        statesOf(state.module)[state.campaignId] = state
    }

    @Synchronized
    fun removeCampaignState(module: CampaignModule, campaignId: String) {
        statesOf(module).remove(campaignId)
    }

    @Synchronized
    fun clearCampaigns(module: CampaignModule) {
        statesOf(module).clear()
    }

    /**
     * Matches only top-level nodes: for a path of buy followed by view, buy finds the campaign
     * here, and view finds it only through getSecondaryEventCampaigns.
     */
    @Synchronized
    fun getPrimaryEventCampaigns(module: CampaignModule, eventName: String): List<String> =
        statesOf(module).values.filter { state -> state.campaignPath.any { it.eventName == eventName } }.map { it.campaignId }

    @Synchronized
    fun getSecondaryEventCampaigns(module: CampaignModule, eventName: String): List<String> =
        statesOf(module).values.filter { state ->
            state.campaignPath.any { node -> node.nextNodes.any { it.eventName == eventName } }
        }.map { it.campaignId }

    @Synchronized
    fun setEvaluationPathAvailable(module: CampaignModule, isAvailable: Boolean) {
        if (isAvailable) pathsAvailable.add(module) else pathsAvailable.remove(module)
    }

    @Synchronized
    fun isEvaluationPathAvailable(module: CampaignModule): Boolean = module in pathsAvailable

    @Synchronized
    fun addPendingEvent(module: CampaignModule, event: EnrichedEvent) {
        pendingEvents.getOrPut(module) { mutableListOf() }.add(event)
    }

    /**
     * A copy of the list, taken under the lock.
     */
    @Synchronized
    fun getPendingEvents(module: CampaignModule): List<EnrichedEvent> = pendingEvents[module].orEmpty().toList()

    @Synchronized
    fun addPendingCampaign(module: CampaignModule, campaignId: String, point: TriggerPoint) {
        pendingCampaigns.getOrPut(module) { LinkedHashMap() }[campaignId] = point
    }

    @Synchronized
    fun getPendingCampaigns(module: CampaignModule): Map<String, TriggerPoint> = pendingCampaigns[module].orEmpty()

    @Synchronized
    fun clearPendingData(module: CampaignModule) {
        pendingEvents.remove(module)
        pendingCampaigns.remove(module)
    }

    /**
     * The listener is read under the lock but called after the lock is released, so a slow
     * listener doesn't hold up other threads using the cache.
     */
    fun notifyCampaignsEvaluated(module: CampaignModule, campaigns: Map<String, EnrichedEvent>) {
        synchronized(this) { listeners[module] }?.onCampaignsEvaluated(campaigns)
    }

    fun notifyCampaignsExpired(module: CampaignModule, expiryType: ExpiryType, campaignIds: Set<String>) {
        synchronized(this) { listeners[module] }?.onCampaignsExpired(expiryType, campaignIds)
    }
}
