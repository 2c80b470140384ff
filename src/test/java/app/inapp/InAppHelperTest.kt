/*
 * Drives the in-app helper singleton against SDK instances initialised under Robolectric, then
 * checks the events each instance recorded. Each test sets up its own instance under its own app
 * id. Where a campaign is needed, the test serves campaign data through InAppTestKit and syncs
 * through the registry's controller. It then asks the helper for a self-handled campaign, and the
 * kit captures both the answer and whether it arrived on the main thread. Event checks go through
 * named, and the repository is read only after drain has run on the instance.
 */
package app.inapp

import app.action.CustomAction
import app.campaign.InAppCampaignData
import app.inapp.internal.InAppInstanceRegistry
import app.inapp.internal.trackClicked
import app.listeners.InteractionListener
import core.SdkInitialiser
import model.SdkInstance
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import model.InAppData
import testkit.drain
import testkit.events

@RunWith(RobolectricTestRunner::class)
class InAppHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val helper = InAppHelper.getInstance()

    /**
     * Keeps the recorded events whose name field equals the given name, in the order events
     * returns them; an unknown name gives an empty list rather than an error.
     */
    private fun named(sdk: SdkInstance, name: String) = events(sdk).filter { it.getString("name") == name }

    @Test
    fun selfHandledCampaignIsFetchedShownClickedAndDismissed() {
        val sdk = SdkInitialiser.initialise(app, "HELPER", false)
        // Both responses are served before the sync runs, because the sync and the later
        // self-handled fetch read them; the campaign list holds one campaign, c1.
        InAppTestKit.serve(sdk, "campaigns", JSONObject().put("campaigns", JSONArray(listOf(Campaigns.json(Campaigns.meta("c1"))))))
        InAppTestKit.serve(sdk, "payloads/c1", JSONObject().put("payload", "hello"))
        InAppInstanceRegistry.getController(sdk).syncCampaigns(app)
        val (data, onMain) = InAppTestKit.selfHandled { helper.getSelfHandledInApp(app, "HELPER", it) }
        // The expected value pairs the id, name and context map built for c1 with the payload
        // string served above, so the campaign metadata and the payload must both arrive.
        assertEquals(InAppCampaignData(InAppData("c1", "name-c1", mapOf("cid" to "ctx-c1")), "hello"), data)
        assertTrue(onMain)
        // Shown once, clicked with widget 7, then dismissed; the single calls below throw on zero
        // or several matches, so each step must record exactly one event.
        helper.showSelfHandled(app, data!!)
        helper.showInAppCampaign(app, data, 7)
        helper.selfHandledDismissed(app, data)
        val shown = named(sdk, "MOE_IN_APP_SHOWN").single().getJSONObject("attributes")
        assertEquals("ctx-c1", shown.getString("cid"))
        assertEquals(7, named(sdk, "MOE_IN_APP_CLICKED").single().getJSONObject("attributes").getInt("widget_id"))
        assertEquals(1, named(sdk, "MOE_IN_APP_DISMISSED").size)
        // The show count is read only after drain, and one showSelfHandled call must leave it at
        // 1.
        drain(sdk)
        assertEquals(1L, InAppInstanceRegistry.getRepository(app, sdk).getCampaignById("c1")!!.state.showCount)
    }

    @Test
    fun unknownAppIdAddsNothingAndMissingInstanceAnswersNullOnMain() {
        val sdk = SdkInitialiser.initialise(app, "KNOWN", false)
        helper.addListener("NOPE", object : InteractionListener {
            override fun onCustomAction(data: InAppData, action: CustomAction) = Unit
        })
        helper.setContexts(setOf("a"), "NOPE")
        assertTrue(InAppInstanceRegistry.getStore(sdk).listeners.isEmpty())
        // With no instance for the id, the listener is still answered, with null and on the main
        // thread.
        assertEquals(null to true, InAppTestKit.selfHandled { helper.getSelfHandledInApp(app, "NOPE", it) })
        InAppInstanceRegistry.getController(sdk).syncCampaigns(app)
        // No campaigns were served in this test, so after a sync the known id also expects a null
        // answer on the main thread.
        assertEquals(null to true, InAppTestKit.selfHandled { helper.getSelfHandledInApp(app, "KNOWN", it) })
    }

    @Test
    fun widgetIdOnlyForPositiveIntOrNonBlankString() {
        val sdk = SdkInitialiser.initialise(app, "WIDGET", false)
        val data = InAppCampaignData(InAppData("c1", "n", null), "")
        helper.showInAppCampaign(app, data, 0)
        helper.showInAppCampaign(app, data, 4)
        listOf(-3, " ", 2.5, null, "w").forEach { trackClicked(app, sdk, data.campaign, it) }
        val ids = named(sdk, "MOE_IN_APP_CLICKED").map { it.getJSONObject("attributes").opt("widget_id") }
        assertEquals(listOf(null, 4, null, null, null, null, "w"), ids)
    }

    @Test
    fun contextEventsCarryTheAttributesAndDisabledInAppsTrackNothing() {
        val sdk = SdkInitialiser.initialise(app, "CONTEXTS", false)
        helper.setContexts(setOf("cart"), "CONTEXTS")
        helper.resetContext("CONTEXTS")
        // setContexts and resetContext each record one event, and the reset event carries an empty
        // contexts array.
        assertEquals("[\"cart\"]", named(sdk, "CONTEXT_SET").single().getJSONObject("attributes").getJSONArray("contexts").toString())
        assertEquals(0, named(sdk, "CONTEXT_RESET").single().getJSONObject("attributes").getJSONArray("contexts").length())
        val data = InAppCampaignData(InAppData("c1", "n", null), "")
        // With in-apps disabled on the instance's manager, self-handled shown and dismissed calls
        // record nothing. After enableInApps, the next dismissal records exactly one event.
        InAppInstanceRegistry.getManager(sdk).setInAppDisabled(true)
        helper.showSelfHandled(app, data)
        helper.selfHandledDismissed(app, data)
        assertTrue(named(sdk, "MOE_IN_APP_SHOWN").isEmpty() && named(sdk, "MOE_IN_APP_DISMISSED").isEmpty())
        helper.enableInApps()
        helper.selfHandledDismissed(app, data)
        assertEquals(1, named(sdk, "MOE_IN_APP_DISMISSED").size)
    }
}
