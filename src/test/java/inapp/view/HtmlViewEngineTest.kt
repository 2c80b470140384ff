package inapp.view

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import core.SdkInstanceManager
import core.ViewDimension
import model.HtmlCampaignPayload
import model.HtmlMeta
import model.ViewCreationMeta
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
import webview.HtmlJavaScriptInterface
import webview.HtmlWebView
import java.io.File
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class HtmlViewEngineTest {
    // The default instance, started by the app's MainApplication.
    private val sdk = SdkInstanceManager.getSdkInstance("SHOPAPP01")!!
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun engine(assets: Set<String>?) = HtmlViewEngine(
        activity, sdk,
        HtmlCampaignPayload("c1", "Sale", "POP_UP", 0, null, assets?.let { HtmlMeta(it) }, "<img src='banner.png'>"),
        ViewCreationMeta(ViewDimension(1080, 1920), 60, 90)
    )

    /** As the controller does: built off the main thread, the web view set up on it. */
    private fun create(engine: HtmlViewEngine): ViewGroup? =
        Executors.newSingleThreadExecutor().submit<ViewGroup?> { engine.createInApp() as ViewGroup? }.get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun setWebView(supported: Boolean) =
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_WEBVIEW, supported)

    @Test
    fun htmlCampaignShowsInWebViewAndBackKeyDismissesOnce() {
        setWebView(true)
        server.enqueue(MockResponse().setBody("png"))
        val container = create(engine(setOf(server.url("/img/banner.png").toString())))!!
        val webView = container.getChildAt(0) as HtmlWebView
        val page = shadowOf(webView)
        assertTrue(page.getJavascriptInterface("moengageInternal") is HtmlJavaScriptInterface)
        val folder = page.lastLoadDataWithBaseURL.baseUrl.removePrefix("file://").removeSuffix("/")
        assertEquals("png", File(folder, "banner.png").readText())
        assertEquals(1080, container.layoutParams.width)

        activity.addContentView(container, container.layoutParams)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertNull(container.parent)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun failuresAreReportedAndNothingIsShown() {
        setWebView(false)
        assertNull(create(engine(null)))
        setWebView(true)
        server.enqueue(MockResponse().setResponseCode(404))
        assertNull(create(engine(setOf(server.url("/missing.png").toString()))))
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeCutoutSetsMarginsOnItsSide() {
        val container = RelativeLayout(activity).apply { layoutParams = ViewGroup.MarginLayoutParams(10, 10) }
        engine(null).setContainerMargin2(sdk, container)
        fun marginsFor(cutout: Insets): List<Int> {
            val insets = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.displayCutout(), cutout).build()
            activity.window.decorView.dispatchApplyWindowInsets(insets.toWindowInsets())
            return (container.layoutParams as ViewGroup.MarginLayoutParams).run { listOf(leftMargin, topMargin, rightMargin, bottomMargin) }
        }
        assertEquals(listOf(0, 60, 90, 0), marginsFor(Insets.of(0, 0, 40, 0)))
        assertEquals(listOf(90, 60, 0, 0), marginsFor(Insets.of(40, 0, 0, 0)))
        assertEquals(listOf(0, 60, 0, 0), marginsFor(Insets.NONE))
    }
}
