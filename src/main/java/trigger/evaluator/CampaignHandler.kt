/*
 * Keeps per-module campaign trigger paths in a shared cache and a repository, and moves them
 * forward as events arrive. Public entry points wrap their work in tasks on the SDK task handler.
 * A campaign sync builds or refreshes paths, prunes campaigns that are no longer listed, marks
 * paths available, and replays anything queued before that. Until the availability flag is set,
 * incoming events and trigger points are queued in the cache instead of being evaluated. Completed
 * paths are reset and reported in bulk through the cache, expired ones are reset or deleted and
 * reported as expired, and paths holding a hasNot node get a JobScheduler job whose id is stored
 * on the state.
 */
package trigger.evaluator

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import attributes.AttributeTransformer
import com.moengage.trigger.evaluator.internal.CampaignEvaluationJob
import core.CoreProvider
import entities.CampaignData
import campaign.CampaignModule
import entities.CampaignState
import entities.EvaluationResult
import entities.ExpiryType
import entities.TriggerEvent
import entities.TriggerPoint
import model.EnrichedEvent
import model.SdkInstance
import task.SdkTask
import utils.JobUtils
import utils.TimeUtils

/** Builds campaign paths and evaluates them against performed events and trigger points. */
class CampaignHandler(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val module: CampaignModule
) {

    private val tag = "TriggerEvaluator_1.2.0_CampaignHandler"
    /**
     * Shared cache for this SDK instance; it holds campaign states, a per-module flag saying
     * whether paths are ready, and the pending events and campaigns queued while that flag is off.
     */
    private val cache = RepositoryProvider.getCache(sdkInstance)
    /**
     * Monitor held only by onEventPerformedTask, so two event evaluations never change the same
     * paths at the same time, even if the task handler runs tasks in parallel.
     */
    private val lock = Any()

    /**
     * Runs as a task, and each incoming campaign falls into one of three cases keyed on the cached
     * state. An unknown campaign gets a fresh path built from its trigger, stored in both cache
     * and repository. A campaign with the same expiry as the cached one is left alone. A campaign
     * with a different expiry has only its expiry updated, so progress along its existing path is
     * kept.
     */
    fun updateCampaignsForEvaluation(campaignsData: List<CampaignData>) {
        sdkInstance.taskHandler.submit(SdkTask("TAG_TRG_EVL_CAMPAIGN_PATH_CREATION", false) {
            try {
                val repo = RepositoryProvider.getRepository(context, sdkInstance)
                // Collects every listed id so the prune step after the loop can delete cached
                // campaigns that were not in this batch.
                val activeCampaignIds = mutableListOf<String>()
                for (campaign in campaignsData) {
                    val campaignId = campaign.campaignId
                    val trigger = campaign.trigger
                    val expiryTime = campaign.expiryTime
                    sdkInstance.logger.dispatch { "$tag updateCampaignsForEvaluation() : campaignId = $campaignId, trigger = $trigger, expiryTime = $expiryTime" }
                    activeCampaignIds.add(campaignId)
                    val campaignState = cache.getCampaignState(module, campaignId)
                    if (campaignState == null) {
                        sdkInstance.logger.dispatch { "$tag updateCampaignsForEvaluation() : campaign not available, will add to evaluation list" }
                        val campaignPath = PathBuilder(sdkInstance).buildPath(trigger)
                        sdkInstance.logger.dispatch { "$tag updateCampaignsForEvaluation() : path built $campaignPath" }
                        // The wait period parsed from the trigger is what onPrimaryNodeMatched
                        // later passes to scheduleHasNotJob as the job delay in milliseconds.
                        val state = CampaignState(
                            module,
                            campaignId,
                            expiryTime,
                            campaignPath,
                            -1,
                            TriggerParser.parseWaitPeriod(trigger),
                            -1
                        )
                        // Cache and repository are written together so that a restart, which
                        // reloads states from the repository in onSdkInitialisedTask, sees the
                        // same state.
                        cache.addCampaignState(state)
                        repo.saveCampaignState(state)
                        sdkInstance.logger.dispatch { "$tag updateCampaignsForEvaluation() : campaign added in evaluation list" }
                    } else if (campaignState.expiryTime == expiryTime) {
                        sdkInstance.logger.dispatch { "$tag updateCampaignsForEvaluation(): $campaignId already available in cache, ignoring campaign" }
                    } else {
                        sdkInstance.logger.dispatch { "$tag updateCampaignsForEvaluation(): $campaignId already available in cache, will update the expiry time" }
                        // Changes the cached object in place, so it is not added to the cache
                        // again; for example, a cached expiry of 1000 against an incoming 2000
                        // stores 2000 and keeps the marked nodes.
                        campaignState.expiryTime = expiryTime
                        repo.updateExpiryTime(campaignState.campaignId, campaignState.expiryTime)
                    }
                }
                sdkInstance.logger.dispatch { "$tag updateCampaignsForEvaluation() : all campaign added to list" }

                // Pruning is queued as a separate task instead of running inline in this one.
                removeNonActiveCampaign(activeCampaignIds)
                // The flag is set before the replay because the replay resubmits items through the
                // public entry points, which would queue them again if the flag were still off.
                cache.setEvaluationPathAvailable(module, true)
                evaluatePendingEventsAndCampaigns()
            } catch (ex: Throwable) {
                sdkInstance.logger.dispatch(1, ex) { "$tag updateCampaignsForEvaluation() : " }
            }
        })

    }

    /**
     * Restores the paths persisted in the repository into the cache at startup; the work is done
     * in onSdkInitialisedTask.
     */
    fun onSdkInitialised() {
        sdkInstance.taskHandler.submit(SdkTask("TAG_TRG_EVL_MODULE_INITIALISATION", false) {
            onSdkInitialisedTask()
        })
    }

    /**
     * Unlike the other entry points, this runs through taskHandler.execute without an SdkTask
     * wrapper.
     */
    fun deleteAllCampaignPaths() {
        sdkInstance.logger.dispatch { "$tag deleteAllCampaignPaths() : " }
        sdkInstance.taskHandler.execute {
            deleteAllCampaignPathsTask()
        }
    }

    /**
     * Evaluates one campaign at a trigger point other than a performed event. If paths are not
     * ready yet, the campaign and point are queued and later replayed by
     * evaluatePendingEventsAndCampaigns. On success the reported event is the last primary event
     * stored on the state; when that is null, the path is still reset but nothing is reported.
     */
    fun evaluateHasNotExecutedCampaign(campaignId: String, point: TriggerPoint) {
        sdkInstance.taskHandler.submit(SdkTask("TAG_TRG_EVL_CAMPAIGN_EVALUATION", false) {
            try {
                sdkInstance.logger.dispatch { "$tag evaluateHasNotExecutedCampaign() : campaignId = $campaignId" }
                val isActive = cache.isEvaluationPathAvailable(module)
                if (isActive) {
                    sdkInstance.logger.dispatch { "$tag evaluateHasNotExecutedCampaign() : processing campaign" }
                    val state = cache.getCampaignState(module, campaignId)
                    if (state != null && evaluateCampaignAndResetPathIfRequired(state, point)) {
                        sdkInstance.logger.dispatch { "$tag evaluateHasNotExecutedCampaign() : evaluation success" }
                        val event = state.lastPerformedPrimaryEvent
                        if (event != null) {
                            cache.notifyCampaignsEvaluated(module, mapOf(campaignId to event))
                        }
                    }
                    sdkInstance.logger.dispatch { "$tag evaluateHasNotExecutedCampaign() : evaluation completed" }
                } else {
                    sdkInstance.logger.dispatch { "$tag evaluateHasNotExecutedCampaign() : campaign path not available, adding to pending list" }
                    cache.addPendingCampaign(module, campaignId, point)
                }
            } catch (ex: Throwable) {
                sdkInstance.logger.dispatch(1, ex) { "$tag evaluateHasNotExecutedCampaign() : " }
            }
        })
    }

    /**
     * Queues the evaluation of a performed event as a task; the work is done in
     * onEventPerformedTask.
     */
    fun onEventPerformed(event: EnrichedEvent) {
        sdkInstance.taskHandler.submit(SdkTask("TAG_TRG_EVL_EVENT_EVALUATION", false) {
            onEventPerformedTask(event)
        })
    }

    private fun removeNonActiveCampaign(activeCampaigns: List<String>) {
        sdkInstance.logger.dispatch { "$tag removeNonActiveCampaign() : $activeCampaigns" }
        sdkInstance.taskHandler.submit(SdkTask("TAG_TRG_EVL_DELETE_EXPIRED_CAMPAIGN_PATH", false) {
            deleteExpiredCampaignPathsTask(activeCampaigns)
        })
    }

    private fun onSdkInitialisedTask() {
        try {
            sdkInstance.logger.dispatch { "$tag onSdkInitialised() : $module" }
            // Reads from the repository rather than the cache, because the cache is filled from
            // these states below.
            val states = RepositoryProvider.getRepository(context, sdkInstance).getAllCampaignStates(module)
            val evaluator = PathEvaluator(sdkInstance)
            // A linked set keeps the load order and lists each id once in the single bulk expiry
            // notification.
            val expiredCampaignIds = LinkedHashSet<String>()
            for (state in states) {
                sdkInstance.logger.dispatch { "$tag onSdkInitialised() : processing $state" }
                // A secondary window that expired while the app was not running is reset before
                // the state enters the cache, so no event can move a stale path forward.
                if (evaluator.isSecondaryPathExpired(state)) {
                    sdkInstance.logger.dispatch { "$tag onSdkInitialised() : secondary path expired" }
                    expiredCampaignIds.add(state.campaignId)
                    resetCampaignPath(state)
                }
                // Every loaded state is cached whether or not it expired; reset states simply have
                // their progress cleared.
                cache.addCampaignState(state)
            }
            cache.setEvaluationPathAvailable(module, true)
            if (expiredCampaignIds.isNotEmpty()) {
                cache.notifyCampaignsExpired(
                    module,
                    ExpiryType.SECONDARY_PATH_TIME_EXPIRED,
                    expiredCampaignIds
                )
            }
            evaluatePendingEventsAndCampaigns()
            sdkInstance.logger.dispatch { "$tag onSdkInitialised() : initialisation setup for $module completed" }
        } catch (ex: Throwable) {
            sdkInstance.logger.dispatch(1, ex) { "$tag onSdkInitialised() : " }
        }
    }

    /**
     * Under the lock, when paths are ready, the raw event attributes are transformed and combined
     * with core repository data and user persistent attributes into the TriggerEvent that path
     * nodes match against. Otherwise the raw event is queued for replay.
     */
    private fun onEventPerformedTask(event: EnrichedEvent) {
        synchronized(lock) {
            try {
                sdkInstance.logger.dispatch { "$tag onEventPerformed() : event = $event" }
                val isActive = cache.isEvaluationPathAvailable(module)
                if (isActive) {
                    val attributes = AttributeTransformer.transform(event.attributes)
                    val coreRepository = CoreProvider.getCoreRepository(context)
                    val userPersistentAttributes = CoreProvider.getUserPersistentAttributes(context)
                    val triggerEvent =
                        TriggerEvent(event.name, TriggerParser.transformEventAttributes(attributes, coreRepository, userPersistentAttributes))
                    sdkInstance.logger.dispatch { "$tag onEventPerformed() : processing event $triggerEvent" }
                    val satisfiedCampaigns: MutableMap<String, EnrichedEvent> = LinkedHashMap()
                    // Primary results are added first; if the same campaign id also comes back
                    // from the secondary pass, putAll keeps the secondary entry. Insertion order
                    // is kept, so the bulk notification lists campaigns in the order they were
                    // evaluated.
                    satisfiedCampaigns.putAll(processEventForPrimaryCondition(event, triggerEvent))
                    satisfiedCampaigns.putAll(processEventForSecondaryCondition(triggerEvent))
                    if (satisfiedCampaigns.isNotEmpty()) {
                        sdkInstance.logger.dispatch { "$tag onEventPerformed() : successfully evaluated campaign - $satisfiedCampaigns" }
                        cache.notifyCampaignsEvaluated(module, satisfiedCampaigns)
                    }
                } else {
                    sdkInstance.logger.dispatch { "$tag onEventPerformed() : path not ready for evaluation, adding event to pending list" }
                    cache.addPendingEvent(module, event)
                }
                sdkInstance.logger.dispatch { "$tag onEventPerformed() : $event evaluation completed" }
            } catch (ex: Throwable) {
                sdkInstance.logger.dispatch(1, ex) { "$tag onEventPerformed() : " }
            }

        }
    }

    /**
     * Ids are collected into a list first and deleted afterwards, so no removal happens inside the
     * loop over the cached map. For example, cached A, B and C with active [A, C] deletes only B,
     * and an empty active list deletes every cached state of the module.
     */
    private fun deleteExpiredCampaignPathsTask(activeCampaigns: List<String>) {
        try {
            val cachedCampaigns = cache.getCampaignStates(module)
            val nonActiveCampaigns = ArrayList<CampaignState>()
            for ((key, value) in cachedCampaigns) {
                if (!activeCampaigns.contains(key)) {
                    nonActiveCampaigns.add(value)
                }
            }
            sdkInstance.logger.dispatch { "$tag removeNonActiveCampaign() : non-active campaigns $nonActiveCampaigns" }
            for (state in nonActiveCampaigns) {
                deleteCampaignPath(state)
            }
        } catch (ex: Throwable) {
            sdkInstance.logger.dispatch(1, ex) { "$tag removeNonActiveCampaign() : " }
        }
    }

    /**
     * Removes a campaign everywhere: it cancels the hasNot job, then drops the state from both
     * cache and repository.
     */
    private fun deleteCampaignPath(state: CampaignState) {
        sdkInstance.logger.dispatch { "$tag deleteCampaignPath() : ${state.campaignId} deleting data's" }
        JobUtils.cancelJob(context, sdkInstance, state.jobId)
        cache.removeCampaignState(module, state.campaignId)
        RepositoryProvider.getRepository(context, sdkInstance).deleteCampaignState(state.campaignId)
    }

    /**
     * A jobId of -1 means no id was assigned, so nothing is scheduled. Minimum latency and
     * override deadline are both set to duration, so the job is due right after the wait period.
     * The extras carry the campaign id and module name for the CampaignEvaluationJob component.
     * Scheduling with an id already in use replaces that pending job, which is how a repeated
     * primary event restarts the wait.
     */
    private fun scheduleHasNotJob(jobId: Int, campaignId: String, duration: Long) {
        sdkInstance.logger.dispatch { "$tag scheduleHasNotJob() : jobId = $jobId, campaignId = $campaignId, duration = $duration" }
        if (jobId == -1) {
            sdkInstance.logger.dispatch { "$tag scheduleHasNotJob() : can't schedule job with id as -1" }
            return
        }
        try {
            val componentName = ComponentName(context, CampaignEvaluationJob::class.java)
            val jobInfoBuilder = JobInfo.Builder(jobId, componentName)
            JobUtils.configureJobInfo(context, jobInfoBuilder)
            jobInfoBuilder.setOverrideDeadline(duration)
                .setMinimumLatency(duration)
            val bundle = PersistableBundle()
            bundle.putString("campaign_id", campaignId)
            bundle.putString("campaign_module", module.toString())
            jobInfoBuilder.setExtras(bundle)
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.schedule(jobInfoBuilder.build())
            sdkInstance.logger.dispatch { "$tag scheduleHasNotJob() : job scheduled for $campaignId" }
        } catch (ex: Throwable) {
            sdkInstance.logger.dispatch(1, ex) { "$tag scheduleHasNotJob() : " }
        }
    }

    /**
     * Returns the path to its initial state: it cancels any hasNot job, sets the primary time and
     * job id back to -1, resets every node and persists the state. The passed object is changed in
     * place; callers pass the cached instance, or cache it afterwards, as onSdkInitialisedTask
     * does.
     */
    private fun resetCampaignPath(state: CampaignState) {
        sdkInstance.logger.dispatch { "$tag resetCampaignPath() : " }
        JobUtils.cancelJob(context, sdkInstance, state.jobId)
        state.primaryOccurredTime = -1
        state.jobId = -1
        PathBuilder(sdkInstance).resetNodes(state.campaignPath)

        RepositoryProvider.getRepository(context, sdkInstance).saveCampaignState(state)
        sdkInstance.logger.dispatch { "$tag resetCampaignPath() : path reset completed" }
    }

    /**
     * Jobs are cancelled using ids read from the repository before the states are deleted, because
     * deleting the states first would lose those ids.
     */
    private fun deleteAllCampaignPathsTask() {
        try {
            sdkInstance.logger.dispatch { "$tag deleteAllCampaignPaths() : deleting campaigns & cancelling th scheduled job" }
            val repo = RepositoryProvider.getRepository(context, sdkInstance)
            val jobIds = repo.getScheduledJobIds(module)
            for (id in jobIds) {
                JobUtils.cancelJob(context, sdkInstance, id)
            }
            repo.deleteAllCampaignStates(module)
            cache.clearCampaigns(module)
            sdkInstance.logger.dispatch { "$tag deleteAllCampaignPaths() : campaigns deleted" }
        } catch (ex: Throwable) {
            sdkInstance.logger.dispatch(1, ex) { "$tag deleteAllCampaignPaths() : " }
        }
    }

    /**
     * Maps the PathEvaluator result to a boolean that is true only for SUCCESS, and applies the
     * matching side effect. SUCCESS resets the path so the campaign can trigger again.
     * CAMPAIGN_EXPIRED deletes the campaign and reports it. SECONDARY_PATH_EXPIRED resets the path
     * and reports it. PATH_NOT_COMPLETED changes nothing.
     */
    private fun evaluateCampaignAndResetPathIfRequired(state: CampaignState, point: TriggerPoint): Boolean {
        sdkInstance.logger.dispatch { "$tag evaluateCampaignAndResetPathIfRequired() : $state, $point" }
        return when (PathEvaluator(sdkInstance).evaluateCampaign(point, state)) {
            EvaluationResult.SUCCESS -> {
                sdkInstance.logger.dispatch { "$tag evaluateCampaignAndResetPathIfRequired() : success" }
                resetCampaignPath(state)
                true
            }

            EvaluationResult.CAMPAIGN_EXPIRED -> {
                sdkInstance.logger.dispatch { "$tag evaluateCampaignAndResetPathIfRequired() : campaign expired" }
                deleteCampaignPath(state)
                cache.notifyCampaignsExpired(
                    module, ExpiryType.CAMPAIGN_EXPIRED,
                    setOf(state.campaignId)
                )
                false
            }

            EvaluationResult.SECONDARY_PATH_EXPIRED -> {
                sdkInstance.logger.dispatch { "$tag evaluateCampaignAndResetPathIfRequired() : path expired" }
                resetCampaignPath(state)
                cache.notifyCampaignsExpired(
                    module,
                    ExpiryType.SECONDARY_PATH_TIME_EXPIRED,
                    setOf(state.campaignId)
                )
                false
            }

            EvaluationResult.PATH_NOT_COMPLETED -> {
                sdkInstance.logger.dispatch { "$tag evaluateCampaignAndResetPathIfRequired() : path not completed" }
                false
            }
        }
    }

    /**
     * Worked values: -1 or 115000 gives 95000, and 95010 gives 95011. The new id is saved through
     * the repository at once, so the next request reads it as the last id and gets the following
     * one.
     */
    private fun getAndUpdateNextHasNotJobId(currentJobId: Int): Int {
        sdkInstance.logger.dispatch { "$tag getAndUpdateNextHasNotJobId() : " }
        // Job ids cycle through 95000..115000
        val nextId =
            if (currentJobId == -1 || currentJobId == 115000) 95000 else currentJobId + 1
        sdkInstance.logger.dispatch { "$tag getAndUpdateNextHasNotJobId() : nextJobId = $nextId" }
        val repo = RepositoryProvider.getRepository(
            context,
            sdkInstance
        )
        repo.saveLastHasNotJobId(nextId)
        return nextId
    }

    /**
     * Records that the primary event happened: it stores the time and the event, marks the primary
     * node, and clears the nodes after the first node, so any earlier secondary progress restarts
     * from this occurrence. When the path holds a hasNot node, a job is scheduled for the wait
     * period. The state's existing job id is reused when set, so the pending job is replaced
     * rather than duplicated.
     */
    private fun onPrimaryNodeMatched(
        state: CampaignState,
        event: EnrichedEvent,
        triggerEvent: TriggerEvent
    ) {
        sdkInstance.logger.dispatch { "$tag onPrimaryNodeMatched() : " }
        val repo = RepositoryProvider.getRepository(
            context,
            sdkInstance
        )
        val builder = PathBuilder(sdkInstance)
        state.primaryOccurredTime = TimeUtils.currentMillis()
        state.lastPerformedPrimaryEvent = event
        builder.markPrimaryNode(state.campaignPath, triggerEvent)
        // Guards first(), which throws on an empty list.
        if (state.campaignPath.isNotEmpty()) {
            builder.resetNodes(state.campaignPath.first().nextNodes)
        }
        if (builder.hasNotExecutedNodeInPath(state.campaignPath)) {
            sdkInstance.logger.dispatch { "$tag onPrimaryNodeMatched() : path contain hasNot executed event" }
            val jobId = if (state.jobId == -1) {
                getAndUpdateNextHasNotJobId(
                    repo.getLastHasNotJobId()
                )
            } else state.jobId
            sdkInstance.logger.dispatch { "$tag onPrimaryNodeMatched() : job to be schedule or update $jobId" }
            scheduleHasNotJob(jobId, state.campaignId, state.waitPeriod)
            state.jobId = jobId
        }
        // Saved whether or not a job was scheduled, so the primary time and the marked node
        // survive a restart.
        repo.saveCampaignState(state)
        sdkInstance.logger.dispatch { "$tag onPrimaryNodeMatched() : primary node reset completed" }
    }

    /**
     * Copies the pending maps with toMap and toList before looping, because each item is only
     * resubmitted here as a new task and the pending data is cleared right after; the copies keep
     * the loop apart from that clear. Campaigns are resubmitted before events.
     */
    private fun evaluatePendingEventsAndCampaigns() {
        sdkInstance.logger.dispatch { "$tag evaluatePendingEventsAndCampaigns() : $module" }
        try {
            val campaigns = cache.getPendingCampaigns(module).toMap()
            for ((campaignId, trigger) in campaigns) {
                sdkInstance.logger.dispatch { "$tag evaluatePendingEventsAndCampaigns() : processing $campaignId, $trigger" }
                evaluateHasNotExecutedCampaign(campaignId, trigger)
            }
            val events = cache.getPendingEvents(module).toList()
            for (event in events) {
                sdkInstance.logger.dispatch { "$tag evaluatePendingEventsAndCampaigns() : processing $event" }
                onEventPerformed(event)
            }
            cache.clearPendingData(module)
            sdkInstance.logger.dispatch { "$tag evaluatePendingEventsAndCampaigns() : pending events and campaign evaluation completed" }
        } catch (ex: Throwable) {
            sdkInstance.logger.dispatch(1, ex) { "$tag evaluatePendingEventsAndCampaigns() : " }
        }
    }

    /**
     * Looks up the campaigns indexed under the event name, then checks the full primary condition
     * with markPrimaryNodeIfMatched. If evaluation already succeeds, this event is reported for
     * the campaign. Otherwise onPrimaryNodeMatched records the occurrence and may start a hasNot
     * job.
     */
    private fun processEventForPrimaryCondition(event: EnrichedEvent, triggerEvent: TriggerEvent): Map<String, EnrichedEvent> {
        sdkInstance.logger.dispatch { "$tag processEventForPrimaryCondition() : " }
        val satisfiedCampaigns: MutableMap<String, EnrichedEvent> = LinkedHashMap()
        val builder = PathBuilder(sdkInstance)
        val primaryCampaigns =
            cache.getPrimaryEventCampaigns(module, triggerEvent.name)
        sdkInstance.logger.dispatch { "$tag processEventForPrimaryCondition() : processing primary campaigns " }
        for (campaignId in primaryCampaigns) {
            sdkInstance.logger.dispatch { "$tag processEventForPrimaryCondition() : campaignId = $campaignId" }
            val state = cache.getCampaignState(module, campaignId)
            if (state != null && builder.markPrimaryNodeIfMatched(state.campaignPath, triggerEvent)) {
                sdkInstance.logger.dispatch { "$tag processEventForPrimaryCondition() : node marked" }
                if (evaluateCampaignAndResetPathIfRequired(state, TriggerPoint.EVENT_PERFORMED)) {
                    sdkInstance.logger.dispatch { "$tag processEventForPrimaryCondition() : campaign evaluation success" }
                    satisfiedCampaigns[campaignId] = event
                } else {
                    sdkInstance.logger.dispatch { "$tag processEventForPrimaryCondition() : campaign evaluation failed" }
                    onPrimaryNodeMatched(state, event, triggerEvent)
                }
            }
        }
        return satisfiedCampaigns
    }

    /**
     * Follows the same pattern for secondary nodes, but a success reports the event stored when
     * the primary node last matched, not the current event. A success with no stored primary event
     * is reset but not reported, and a non-success still saves the state so the marked secondary
     * nodes persist.
     */
    private fun processEventForSecondaryCondition(triggerEvent: TriggerEvent): Map<String, EnrichedEvent> {
        sdkInstance.logger.dispatch { "$tag processEventForSecondaryCondition() : " }
        val satisfiedCampaigns: MutableMap<String, EnrichedEvent> = LinkedHashMap()
        val builder = PathBuilder(sdkInstance)
        val campaigns =
            cache.getSecondaryEventCampaigns(module, triggerEvent.name)
        for (campaignId in campaigns) {
            sdkInstance.logger.dispatch { "$tag processEventForSecondaryCondition() : campaignId = $campaignId" }
            val state = cache.getCampaignState(
                module,
                campaignId
            )
            if (state != null && builder.markSecondaryNodeIfMatched(state.campaignPath, triggerEvent)) {
                sdkInstance.logger.dispatch { "$tag processEventForSecondaryCondition() : secondary nodes marked" }
                if (evaluateCampaignAndResetPathIfRequired(state, TriggerPoint.EVENT_PERFORMED)) {
                    sdkInstance.logger.dispatch { "$tag processEventForSecondaryCondition() : campaign evaluation success" }
                    val event = state.lastPerformedPrimaryEvent
                    if (event != null) {
                        satisfiedCampaigns[campaignId] = event
                    }
                } else {
                    sdkInstance.logger.dispatch { "$tag processEventForSecondaryCondition() : will save the path" }
                    RepositoryProvider.getRepository(context, sdkInstance)
                        .saveCampaignState(state)
                }
            }
        }
        return satisfiedCampaigns
    }
}
