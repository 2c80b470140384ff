/*
 * Builds a Robolectric activity whose content view is a FrameLayout, wraps it with an
 * HtmlJavaScriptInterface over a pop-up campaign payload, then calls each page-facing method in
 * turn. The effect of each call is read back through Robolectric shadows: the intents started for
 * screen navigation and the deep link, a listener added to the SDK instance's in-app store for the
 * custom action, and the last permission request. Dismissing runs last and is checked by the view
 * losing its parent.
 */
package webview

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import app.action.CustomAction
import app.inapp.internal.InAppInstanceRegistry
import app.listeners.InteractionListener
import core.SdkInstanceManager
import model.HtmlCampaignPayload
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import model.InAppData

/** The page's calls perform each in-app action as its type says. */
@RunWith(RobolectricTestRunner::class)
class HtmlJavaScriptInterfaceTest {
    /**
     * The !! makes every test fail with a NullPointerException if no SDK instance is registered
     * under this id.
     */
    private val sdk = SdkInstanceManager.getSdkInstance("SHOPAPP01")!!
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Attaching the view as content gives it a parent, so a null parent after dismissMessage shows
     * the view was removed rather than never added.
     */
    private val inAppView = FrameLayout(activity).also { activity.setContentView(it) }
    private val page = HtmlJavaScriptInterface(
        activity, HtmlCampaignPayload("c1", "Sale", "POP_UP", 0, null, null, ""), inAppView, sdk
    )

    @Test
    fun eachActionIsPerformedAsItsTypeSays() {
        page.navigateToScreen("com.brivato.MainActivity", """{"tab":"deals"}""")
        // nextStartedActivity takes the intent off Robolectric's queue, so the deep-link check
        // reads the following intent, not this one.
        val screen = shadowOf(activity).nextStartedActivity
        assertEquals("com.brivato.MainActivity", screen.component!!.className)
        assertEquals("deals", screen.getStringExtra("tab"))

        page.openDeepLink("shop://sale", null)
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "shop://sale", link.action to link.dataString)

        val received = mutableListOf<Pair<InAppData, Map<String, Any>?>>()
        InAppInstanceRegistry.getStore(sdk).listeners.add(object : InteractionListener {
            override fun onCustomAction(data: InAppData, action: CustomAction) {
                received += data to action.keyValuePairs
            }
        })
        page.customAction("""{"coupon":"SAVE10"}""")
        // Exactly one call is expected, carrying the payload's id "c1" and name "Sale" and the
        // JSON object parsed into a map.
        assertEquals(listOf(InAppData("c1", "Sale", null) to mapOf("coupon" to "SAVE10")), received)

        page.requestNotificationPermission()
        assertArrayEquals(
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(activity).lastRequestedPermission.requestedPermissions
        )

        page.dismissMessage()
        assertNull(inAppView.parent)
    }
}
