/*
 * Robolectric tests of the in-app flow, each under its own SDK app id. Campaigns are built through
 * Campaigns, then either written straight into local storage or served as backend responses via
 * InAppTestKit. The tests check shown-state counting, JSON serialisation, delayed self-handled
 * delivery, trigger delivery and HTML asset clearing.
 */
package app.inapp

import app.campaign.AppOpenHandler
import app.analytics.AnalyticsHelper
import app.campaign.UpdateCampaignState
import app.inapp.internal.InAppInstanceRegistry
import app.inapp.internal.InAppJsonUtils
import app.model.CampaignState
import app.types.InAppType
import app.types.StateUpdateType
import assets.AssetsManager
import campaign.CampaignMeta
import campaign.CampaignSubType
import campaign.DeliveryControl
import campaign.DisplayControl
import campaign.FrequencyCapping
import campaign.Rules
import core.CoreInstanceProvider
import core.CoreRepository
import core.SdkInitialiser
import events.Properties
import local.InAppLocalDataSource
import model.SdkInstance
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import payload.InAppPayload
import testkit.drain
import utils.TimeUtils
import java.io.File

/** Builds campaigns as the backend serves them (InAppJsonUtils.metaToJson's keys). */
object Campaigns {
    /**
     * Every campaign expires an hour after it is built and has frequency capping off. The delay is
     * in seconds, as the app-open test's 1000 ms check shows. The campaign context is cid set to
     * ctx- plus the id.
     */
    fun meta(id: String, template: String = "SELF_HANDLED", type: InAppType? = null, contexts: List<String>? = null, delay: Long = 0, trigger: JSONObject? = null, priority: Long = 1) =

        CampaignMeta(
            id, "name-$id", System.currentTimeMillis() + 3_600_000, 0, DisplayControl(Rules(null, contexts), delay), template,
            DeliveryControl(priority, FrequencyCapping(false, 0, 0)), trigger, mapOf("cid" to "ctx-$id"), CampaignSubType.GENERAL,
            type, emptySet(), null, false,
        )

    fun json(meta: CampaignMeta): JSONObject = InAppJsonUtils.metaToJson(meta)

    /**
     * Writes payloads straight to local storage with the given shown count and expiry 99, then
     * refreshes the repository cache so reads see them without a sync.
     */
    fun store(sdk: SdkInstance, vararg campaigns: Pair<CampaignMeta, Long>) {
        val app = RuntimeEnvironment.getApplication()
        InAppLocalDataSource(app, CoreRepository.getDataStore(app, sdk), sdk)
            .saveCampaigns(campaigns.map { (meta, shown) -> InAppPayload(meta.campaignId, json(meta), CampaignState(shown, 0, 99)) })
        InAppInstanceRegistry.getRepository(app, sdk).refreshCache()
    }
}

@RunWith(RobolectricTestRunner::class)
class InAppFlowTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun shownStateCountsUpOnlyForKnownAndMatchingCampaigns() {
        val sdk = SdkInitialiser.initialise(app, "STATE", false)
        Campaigns.store(sdk, Campaigns.meta("c1") to 2L, Campaigns.meta("h1", "POP_UP", InAppType.HTML) to 2L)
        val repository = InAppInstanceRegistry.getRepository(app, sdk)
        val keyValues = CoreRepository.getDataStore(app, sdk).dataAccessor.keyValueStore
        // An unknown campaign id leaves the last shown time unrecorded.
        UpdateCampaignState(app, sdk, StateUpdateType.SHOWN, "unknown", false).update()
        assertNull(keyValues["inapp_last_shown_time"])
        UpdateCampaignState(app, sdk, StateUpdateType.SHOWN, "h1", true).update()
        UpdateCampaignState(app, sdk, StateUpdateType.SHOWN, "c1", true).update()
        // c1 goes from its stored 2 to 3 and keeps expiry 99. h1, stored as an HTML pop-up and
        // updated with the same arguments, stays at 2.
        val c1 = repository.getCampaignById("c1")!!.state
        assertEquals(3L, c1.showCount)
        assertEquals(99L, c1.expiryTimeSeconds)
        assertEquals(2L, repository.getCampaignById("h1")!!.state.showCount)
    }

    @Test
    fun jsonUtilsLeaveOutNullAndBlankFields() {
        // A blank screen name and an empty context list are both dropped, leaving an empty object.
        val rules = InAppJsonUtils.rulesToJson(Rules("  ", emptyList()))
        assertEquals(0, rules.length())
        assertEquals("""{"screen_name":"home","contexts":["a","b"]}""", InAppJsonUtils.rulesToJson(Rules("home", listOf("a", "b"))).toString())
        val meta = Campaigns.json(Campaigns.meta("c1"))
        assertFalse(meta.has("trigger") || meta.has("inapp_type") || meta.has("position"))
        assertEquals("ctx-c1", meta.getJSONObject("campaign_context").getString("cid"))
        // The sub type is written in lower case, and inapp_type appears only once a type is set.
        assertEquals("general", meta.getString("campaign_sub_type"))
        assertEquals("HTML", Campaigns.json(Campaigns.meta("h", type = InAppType.HTML)).getString("inapp_type"))
    }

    @Test
    fun appOpenSyncsThenAnswersPendingRequestAfterTheDisplayDelay() {
        val sdk = SdkInitialiser.initialise(app, "OPEN", false)
        InAppTestKit.serve(sdk, "campaigns", JSONObject().put("campaigns", JSONArray(listOf(Campaigns.json(Campaigns.meta("c1", delay = 1))))))
        InAppTestKit.serve(sdk, "payloads/c1", JSONObject().put("payload", "later"))
        val started = System.currentTimeMillis()
        // The self-handled request is made before app open and is answered only after the sync;
        // while the delay runs, the campaign waits in delayedInApps.
        val (data, _) = InAppTestKit.selfHandled { listener ->
            InAppInstanceRegistry.getController(sdk).fetchSelfHandled(app, listener)
            CoreInstanceProvider.getController(sdk).appOpen(app)
            drain(sdk)
            assertEquals(setOf("c1"), InAppInstanceRegistry.getStore(sdk).delayedInApps.keys)
        }
        assertEquals("later", data!!.payload)
        // With delay = 1, at least 1000 ms pass between the start and the answer, after which the
        // delayed entry is removed.
        assertTrue(System.currentTimeMillis() - started >= 1000)
        assertTrue(InAppInstanceRegistry.getStore(sdk).delayedInApps.isEmpty())
    }

    @Test
    fun aMetTriggerDeliversItsOwnCampaignOnlyAfterItsEvent() {
        val sdk = SdkInitialiser.initialise(app, "TRIGGER", false)
        fun on(event: String) = JSONObject("""{"primary_condition": {"event_name": "$event", "attributes": {}}}""")
        // t2 has the highest priority and sh the middle one; t1 has the lowest but is the only one
        // whose event gets tracked.
        val metas = listOf(Campaigns.meta("t1", trigger = on("buy"), priority = 0), Campaigns.meta("t2", trigger = on("view"), priority = 9), Campaigns.meta("sh", priority = 5))
        InAppTestKit.serve(sdk, "campaigns", JSONObject().put("campaigns", JSONArray(metas.map { Campaigns.json(it) })))
        metas.forEach { InAppTestKit.serve(sdk, "payloads/${it.campaignId}", JSONObject().put("payload", "p-${it.campaignId}")) }
        val controller = InAppInstanceRegistry.getController(sdk)
        controller.syncCampaigns(app)
        // A plain fetch returns sh over the higher-priority t2, so campaigns with a trigger are
        // left out of it.
        assertEquals("p-sh", InAppTestKit.selfHandled { controller.fetchSelfHandled(app, it) }.first!!.payload)
        val (data, _) = InAppTestKit.selfHandled {
            // The triggered answer goes to the store's listener, so the test sets the listener
            // there rather than through fetchSelfHandled.
            InAppInstanceRegistry.getStore(sdk).selfHandledListener = it
            AnalyticsHelper.trackSystemEvent(app, "buy", Properties(), "TRIGGER")
        }
        assertEquals("p-t1", data!!.payload)
        // Delivery clears the triggered campaigns held in the store.
        assertTrue(InAppInstanceRegistry.getStore(sdk).triggeredCampaigns.isEmpty())
    }

    @Test
    fun htmlAssetsAreClearedOnlyMoreThan900SecondsAfterTheLastClear() {
        val sdk = SdkInitialiser.initialise(app, "ASSETS", false)
        Campaigns.store(sdk, Campaigns.meta("h1", "POP_UP", InAppType.HTML) to 0L)
        val repository = InAppInstanceRegistry.getRepository(app, sdk)
        val folder = File(AssetsManager(app, sdk).getAssetsPath("h1"))
        // 900 seconds since the last clear keeps the folder and 901 deletes it, so the limit is
        // strictly more than 900 seconds.
        for ((sinceLastClear, cleared) in listOf(900L to false, 901L to true)) {
            folder.mkdirs()
            // Waits until at most 500 ms into the current second, so the stored seconds and the
            // later reading fall in the same second and 900 cannot turn into 901.
            while (System.currentTimeMillis() % 1000 > 500) Thread.sleep(10)
            repository.storeLastHtmlAssetsClearTime(TimeUtils.currentSeconds() - sinceLastClear)
            AppOpenHandler(app, sdk).onAppOpen()
            assertEquals(cleared, !folder.exists())
        }
    }
}
