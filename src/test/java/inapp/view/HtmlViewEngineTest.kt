/*
 * Exercises the HTML in-app view engine inside a Robolectric activity. The show helper serves a
 * campaign and its payload through InAppTestKit, then syncs and displays it, while a local
 * MockWebServer answers the asset downloads; other tests build the engine directly. Results are
 * checked through the views attached to the activity, the WebView shadow, the stored events, and
 * failure reports fetched back from the backend. Display runs asynchronously, so waitFor polls
 * until a value appears.
 */
package inapp.view

import android.app.Activity
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import app.inapp.Campaigns
import app.inapp.InAppTestKit
import app.inapp.internal.InAppInstanceRegistry
import app.types.InAppType
import core.SdkInitialiser
import core.ViewDimension
import model.HtmlCampaignPayload
import model.SdkInstance
import model.ViewCreationMeta
import network.NetworkHandler
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rest.RequestType
import testkit.events
import testkit.waitFor
import webview.HtmlJavaScriptInterface
import webview.HtmlWebView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HtmlViewEngineTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Each test enqueues its asset responses here in the order they are requested, and stop shuts
     * the server down after the test.
     */
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /**
     * Sets whether the package manager reports WebView support; the failure test turns it off to
     * make display fail.
     */
    private fun setWebView(supported: Boolean) =
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, supported)

    /** Serves one HTML campaign with [assets] from the backend stand-in and asks the app's instance to show it. */
    private fun show(appId: String, assets: List<String>): SdkInstance {
        val sdk = SdkInitialiser.initialise(activity.application, appId, false)
        val campaign = Campaigns.json(Campaigns.meta("h1", "POP_UP", InAppType.HTML))
        InAppTestKit.serve(sdk, "campaigns", JSONObject().put("campaigns", JSONArray(listOf(campaign))))
        InAppTestKit.serve(sdk, "payloads/h1", JSONObject().put("html", "<img src='banner.png'>").put("assets", JSONArray(assets)))
        InAppInstanceRegistry.getController(sdk).syncCampaigns(activity)
        InAppInstanceRegistry.getController(sdk).displayInApp(activity)
        return sdk
    }

    private fun engine(sdk: SdkInstance, html: String = "") = HtmlViewEngine(
        activity, sdk, HtmlCampaignPayload("c1", "Sale", "POP_UP", 0, null, null, html), ViewCreationMeta(ViewDimension(1080, 1920), 60, 90)
    )

    /**
     * Polls until a GET on the failures path for campaign h1 succeeds, then returns the reported
     * reason.
     */
    private fun reportedFailure(sdk: SdkInstance) = waitFor {
        NetworkHandler(sdk).execute(RequestType.GET, "inapp/${sdk.instanceMeta.instanceId}/failures/h1").takeIf { it.isSuccess() }
    }.let { JSONObject(it.getData()).getString("reason") }

    @Test
    fun servedHtmlCampaignShowsAndBackKeyDismissesOnce() {
        setWebView(true)
        // The asset download must save this single response body.
        server.enqueue(MockResponse().setBody("png"))
        val sdk = show("HTMLSHOW", listOf(server.url("/img/banner.png").toString()))

        val container = waitFor { activity.findViewById<ViewGroup>(20001) }
        val page = shadowOf(container.getChildAt(0) as HtmlWebView)
        assertTrue(page.getJavascriptInterface("moengageInternal") is HtmlJavaScriptInterface)
        val folder = page.lastLoadDataWithBaseURL.baseUrl.removePrefix("file://").removeSuffix("/")
        assertEquals("png", File(folder, "banner.png").readText())
        // Waits for the shown event before pressing back, so the dismissal is the only event that
        // follows.
        waitFor { events(sdk).takeIf { it.isNotEmpty() } }

        // The key down is consumed and removes the container. The key up that follows does not
        // finish the activity, and only one dismissed event is recorded.
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertNull(container.parent)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(activity.isFinishing)
        assertEquals(listOf("MOE_IN_APP_SHOWN", "MOE_IN_APP_DISMISSED"), events(sdk).map { it.getString("name") })
    }

    @Test
    fun inAppBuiltOnTheMainThreadIsDismissedByItsPage() {
        setWebView(true)
        val sdk = SdkInitialiser.initialise(activity.application, "HTMLMAIN", false)
        // This container is built directly on the test thread rather than through show, and the
        // page's dismissMessage detaches it at once.
        val container = engine(sdk, "<b>Sale</b>").createInApp() as ViewGroup
        activity.setContentView(container)
        (shadowOf(container.getChildAt(0) as HtmlWebView).getJavascriptInterface("moengageInternal") as HtmlJavaScriptInterface).dismissMessage()
        assertNull(container.parent)
    }

    @Test
    fun failuresAreReportedAndNothingIsShown() {
        setWebView(false)
        // Without WebView support the reason is IMP_WEB_VIEW_DISABLED. With a 404 for the asset it
        // is IMP_FILE_DWNLD_FLR, and in neither case is a container attached.
        assertEquals("IMP_WEB_VIEW_DISABLED", reportedFailure(show("NOWEBVIEW", emptyList())))
        setWebView(true)
        server.enqueue(MockResponse().setResponseCode(404))
        assertEquals("IMP_FILE_DWNLD_FLR", reportedFailure(show("NOASSET", listOf(server.url("/missing.png").toString()))))
        assertNull(activity.findViewById(20001))
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeCutoutSetsMarginsOnItsSide() {
        val sdk = SdkInitialiser.initialise(activity.application, "HTMLLAND", false)
        val container = RelativeLayout(activity).apply { layoutParams = ViewGroup.MarginLayoutParams(10, 10) }
        // Margins are read after each insets dispatch, so the container's margins follow insets
        // delivered after this call.
        engine(sdk).setContainerMargin(sdk, container)
        fun marginsFor(cutout: Insets): List<Int> {
            val insets = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.displayCutout(), cutout).build()
            activity.window.decorView.dispatchApplyWindowInsets(insets.toWindowInsets())
            return (container.layoutParams as ViewGroup.MarginLayoutParams).run { listOf(leftMargin, topMargin, rightMargin, bottomMargin) }
        }
        // The top margin is 60 in every case, and the cutout side gets 90; these are the two
        // numbers given to ViewCreationMeta. The opposite side is 0, and with no cutout both sides
        // are 0.
        assertEquals(listOf(0, 60, 90, 0), marginsFor(Insets.of(0, 0, 40, 0)))
        assertEquals(listOf(90, 60, 0, 0), marginsFor(Insets.of(40, 0, 0, 0)))
        assertEquals(listOf(0, 60, 0, 0), marginsFor(Insets.NONE))
    }
}
