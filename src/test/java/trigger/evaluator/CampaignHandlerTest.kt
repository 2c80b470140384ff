/*
 * Tests the trigger evaluator's CampaignHandler for the in-app module. JUnit builds a new test
 * object for each test, so each test gets a fresh SDK instance with a random id and state does not
 * carry between tests. Campaigns are loaded with updateCampaignsForEvaluation and events fed
 * through onEventPerformed; their work runs on the instance's task handler, so every helper drains
 * it before the cache is read. The listener on the cache records what the handler reports:
 * completed campaigns into evaluated and expiries into expired. Has-not-executed steps become
 * JobScheduler jobs, which Robolectric never runs, so one test builds JobParameters by reflection
 * and starts the job service itself.
 */
package trigger.evaluator

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.os.PersistableBundle
import com.moengage.trigger.evaluator.internal.CampaignEvaluationJob
import campaign.CampaignModule.IN_APP
import model.InstanceMeta
import config.InstanceConfig
import core.CoreInstanceProvider
import core.SdkInitialiser
import core.SdkInstanceManager
import entities.CampaignData
import entities.ExpiryType
import entities.TriggerPoint
import model.EnrichedEvent
import model.SdkInstance
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import repository.LocalRepositoryImpl
import keystore.FakeAndroidKeyStore
import java.util.UUID
import config.SdkConfigBuilder

@RunWith(RobolectricTestRunner::class)
class CampaignHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val id = "TRIGGER_" + UUID.randomUUID()
    /**
     * Added to SdkInstanceManager so that lookups by id reach this instance.
     */
    private val instance = SdkInstance(InstanceMeta(id), SdkConfigBuilder(id), InstanceConfig(true, true, 0))
        .also { SdkInstanceManager.addInstance(it) }
    private val handler = CampaignHandler(app, instance, IN_APP)
    private val cache = RepositoryProvider.getCache(instance)
    private val evaluated = mutableMapOf<String, EnrichedEvent>()
    private val expired = mutableListOf<Pair<ExpiryType, Set<String>>>()
    private val jobs = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    /**
     * One hour ahead; the default campaign expiry, so campaigns stay live during a test.
     */
    private val future = System.currentTimeMillis() + 3_600_000

    private val listener = object : CampaignEvaluationListener {
        override fun onCampaignsEvaluated(campaigns: Map<String, EnrichedEvent>) {
            evaluated.putAll(campaigns)
        }

        override fun onCampaignsExpired(expiryType: ExpiryType, campaignIds: Set<String>) {
            expired.add(expiryType to campaignIds)
        }
    }

    init {
        cache.setListener(IN_APP, listener)
    }

    /** The handler's tasks queue more tasks; each round waits for what was queued before it. */
    private fun drain(sdkInstance: SdkInstance = instance) = testkit.drain(sdkInstance, 4)

    /**
     * The primary condition is a "view" event with category "shoes" and size 42; secondary is
     * spliced in after the primary object, so it must begin with a comma, as secondary() does.
     */
    private fun campaign(id: String, secondary: String = "", expiry: Long = future) = CampaignData(
        id,
        JSONObject("""{"primary_condition": {"event_name": "view", "attributes": {"category": "shoes", "size": 42}} $secondary}"""),
        expiry
    )

    /**
     * A wait_period of 60 shows up as a 60_000 ms job latency in the has-not test.
     */
    private fun secondary(hasNot: Boolean, wait: Int = 60) =
        """, "secondary_condition": {"wait_period": $wait, "events": [{"event_name": "buy", "has_not_executed": $hasNot}]}"""

    private fun perform(name: String, attributes: String = "{}") {
        handler.onEventPerformed(EnrichedEvent(name, JSONObject(attributes)))
        drain()
    }

    /**
     * Sends size as 42.0 against the campaign's 42, and the tests below expect it to match.
     */
    private fun shoes() = perform("view", """{"category": "shoes", "size": 42.0}""")

    private fun load(vararg campaigns: CampaignData) {
        handler.updateCampaignsForEvaluation(campaigns.toList())
        drain()
    }

    /**
     * A new local repository over the instance's data accessor, so reads see what was persisted
     * rather than the cache.
     */
    private fun stored(sdkInstance: SdkInstance = instance) =
        LocalRepositoryImpl(app, CoreInstanceProvider.getRepository(app, sdkInstance).dataAccessor, sdkInstance)

    @Before
    fun installKeystore() = FakeAndroidKeyStore.install()

    @Test
    fun eventBeforePathsAreBuiltIsKeptAndEvaluatedAfter() {
        // The event arrives while no paths exist; it is kept and evaluated once load builds the
        // paths.
        shoes()
        assertTrue(evaluated.isEmpty())
        load(campaign("c1"))
        assertEquals("view", evaluated["c1"]?.name)
    }

    @Test
    fun primaryNeedsMatchingAttributesAndSecondaryEventCompletesThePath() {
        load(campaign("c1", secondary(hasNot = false)))
        // Category "bags" misses the primary condition, so the first node stays unmatched.
        perform("view", """{"category": "bags", "size": 42}""")
        assertFalse(cache.getCampaignState(IN_APP, "c1")!!.campaignPath[0].isMatched)
        shoes()
        val state = cache.getCampaignState(IN_APP, "c1")!!
        assertTrue(state.campaignPath[0].isMatched)
        assertTrue(evaluated.isEmpty())
        // The campaign completes only on the secondary "buy"; the event handed on is the primary
        // "view" with size 42.0, and the path then resets: primaryOccurredTime is back at -1 and
        // the node unmatched.
        perform("buy")
        assertEquals(42.0, evaluated["c1"]!!.attributes.getDouble("size"), 0.0)
        assertEquals(-1L, state.primaryOccurredTime)
        assertFalse(state.campaignPath[0].isMatched)
    }

    @Test
    fun hasNotStepSchedulesWrappingJobIdsAndFailsWhenTheEventHappened() {
        // With the last id stored as 115000, the next two jobs get 95000 and 95001, so the id
        // wraps instead of growing past it.
        RepositoryProvider.getRepository(app, instance).saveLastHasNotJobId(115000)
        load(campaign("c1", secondary(hasNot = true)), campaign("c2", secondary(hasNot = true)))
        shoes()
        assertEquals(95000, cache.getCampaignState(IN_APP, "c1")!!.jobId)
        assertEquals(95001, cache.getCampaignState(IN_APP, "c2")!!.jobId)
        // The pending job carries the campaign id in its extras and waits the 60 s wait_period.
        val job = jobs.getPendingJob(95000)!!
        assertEquals("c1", job.extras.getString("campaign_id"))
        assertEquals(60_000L, job.minLatencyMillis)
        assertTrue(evaluated.isEmpty())

        // "buy" has happened, so evaluating the has-not steps at job time finds them broken and
        // reports nothing.
        perform("buy")
        handler.evaluateHasNotExecutedCampaign("c1", TriggerPoint.SCHEDULED_JOB)
        handler.evaluateHasNotExecutedCampaign("c2", TriggerPoint.SCHEDULED_JOB)
        drain()
        assertTrue(evaluated.isEmpty())
    }

    /** JobScheduler hands the job its parameters; Robolectric runs no jobs, so they are built here. */
    private fun parameters(job: JobInfo): JobParameters {
        // The constructor taking a PersistableBundle is not public; its arguments are filled by
        // parameter type, not by position.
        val constructor = JobParameters::class.java.declaredConstructors.first { PersistableBundle::class.java in it.parameterTypes }
        var jobIdSet = false
        val args = constructor.parameterTypes.map {
            when (it) {
                // The first int parameter gets the job id and any later int gets 0.
                Int::class.javaPrimitiveType -> if (jobIdSet) 0 else job.id.also { jobIdSet = true }
                Boolean::class.javaPrimitiveType -> false
                // The job's extras are passed on so that the service can read campaign_id; other
                // types get null.
                PersistableBundle::class.java -> job.extras
                else -> null
            }
        }
        constructor.isAccessible = true
        return constructor.newInstance(*args.toTypedArray()) as JobParameters
    }

    @Test
    fun scheduledJobSucceedsWhenTheHasNotEventDidNotHappen() {
        // Works on the app's default instance, with this test's listener set on its cache; the
        // random id doubles as the campaign id, so this job can be picked out from the others
        // pending on that instance.
        val sdk = SdkInstanceManager.getDefaultSdkInstance()!!
        RepositoryProvider.getCache(sdk).setListener(IN_APP, listener)
        CampaignHandler(app, sdk, IN_APP).run {
            updateCampaignsForEvaluation(listOf(campaign(id, secondary(hasNot = true))))
            onEventPerformed(EnrichedEvent("view", JSONObject("""{"category": "shoes", "size": 42}""")))
        }
        drain(sdk)
        val job = jobs.allPendingJobs.single { it.extras.getString("campaign_id") == id }
        // onStartJob returns true when the work carries on after it returns; the drain that
        // follows lets that work finish.
        assertTrue(Robolectric.setupService(CampaignEvaluationJob::class.java).onStartJob(parameters(job)))
        drain(sdk)
        assertEquals(setOf(id), evaluated.keys)
    }

    @Test
    fun expiredSecondaryPathResetsAndNotifies() {
        // A 1 s wait_period.
        load(campaign("c1", secondary(hasNot = false, wait = 1)))
        shoes()
        val state = cache.getCampaignState(IN_APP, "c1")!!
        // Moves the primary match 5 s into the past, beyond the 1 s wait, so "buy" arrives too
        // late.
        state.primaryOccurredTime -= 5_000
        perform("buy")
        assertTrue(evaluated.isEmpty())
        assertEquals(listOf(ExpiryType.SECONDARY_PATH_TIME_EXPIRED to setOf("c1")), expired)
        assertEquals(-1L, state.primaryOccurredTime)
        assertFalse(state.campaignPath[0].nextNodes[0].isMatched)
    }

    @Test
    fun expiredCampaignIsDeletedAndNotified() {
        // Expired 1 ms before loading; the next matching event finds it expired, reports it and
        // deletes it.
        load(campaign("c1", expiry = System.currentTimeMillis() - 1))
        shoes()
        assertTrue(evaluated.isEmpty())
        assertEquals(listOf(ExpiryType.CAMPAIGN_EXPIRED to setOf("c1")), expired)
        assertNull(cache.getCampaignState(IN_APP, "c1"))
    }

    @Test
    fun campaignMissingFromLatestListIsDeletedWithItsJobAndDeleteAllClearsTheRest() {
        // c1 has a has-not step, so the matching event schedules a job for it.
        load(campaign("c1", secondary(hasNot = true)), campaign("c2"))
        shoes()
        val jobId = cache.getCampaignState(IN_APP, "c1")!!.jobId
        assertTrue(jobs.getPendingJob(jobId) != null)
        // A list without c1 deletes c1 from the cache and from storage and cancels its job, while
        // c2's stored expiry takes the new value.
        load(campaign("c2", expiry = future + 1))
        assertNull(cache.getCampaignState(IN_APP, "c1"))
        assertFalse(stored().isCampaignPathExist("c1"))
        assertNull(jobs.getPendingJob(jobId))
        assertEquals(future + 1, stored().getActiveCampaignsForModule(IN_APP).single().campaignExpiryTime)

        // Clears both the cached states and the stored campaigns of the module.
        handler.deleteAllCampaignPaths()
        drain()
        assertTrue(cache.getCampaignStates(IN_APP).isEmpty())
        assertTrue(stored().getActiveCampaignsForModule(IN_APP).isEmpty())
    }

    @Test
    fun pathSurvivesRestartThroughLocalRepository() {
        load(campaign("c1", secondary(hasNot = false)))
        shoes()
        // Imitates a restart: the cached campaigns are dropped and the path marked unavailable, so
        // onSdkInitialised has to rebuild them from the local repository, matched primary
        // included.
        cache.clearCampaigns(IN_APP)
        cache.setEvaluationPathAvailable(IN_APP, false)

        handler.onSdkInitialised()
        drain()
        val state = cache.getCampaignState(IN_APP, "c1")!!
        assertTrue(state.campaignPath[0].isMatched)
        assertNotEquals(-1L, state.primaryOccurredTime)
        perform("buy")
        assertEquals("shoes", evaluated["c1"]?.attributes?.getString("category"))
    }

    @Test
    fun pathMigratesToTheEncryptedStore() {
        // A plain instance under its own id; the handlers on it report to no listener.
        val plain = SdkInitialiser.initialise(app, id + "_M", false)
        CampaignHandler(app, plain, IN_APP).updateCampaignsForEvaluation(listOf(campaign("c1", secondary(hasNot = false))))
        CampaignHandler(app, plain, IN_APP).onEventPerformed(EnrichedEvent("view", JSONObject("""{"category": "shoes", "size": 42}""")))
        drain(plain)
        // Initialising the same id encrypted moves the stored path across with its primary event
        // and match flag.
        val encrypted = SdkInitialiser.initialise(app, id + "_M", true)
        val entity = stored(encrypted).getActiveCampaignsForModule(IN_APP).single()
        assertEquals("view", entity.primaryEvent?.name)
        assertTrue(entity.campPath.getJSONArray("path").getJSONObject(0).getBoolean("is_matched"))
    }
}
