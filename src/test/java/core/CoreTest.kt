/*
 * Drives the default instance's core controller, compliance helper and stores against a local
 * backend whose base URL is set before each test, then checks the stored events and state. Each
 * call that schedules background work is followed by drain, which waits for that work, so
 * assertions read settled state. Config syncs that depend on time use Robolectric's system clock,
 * which tests move forward with ShadowSystemClock.advanceBy.
 */
package core

import androidx.lifecycle.ProcessLifecycleOwner
import android.content.Context
import android.net.Uri
import app.analytics.AnalyticsHelper
import backend.BackendServer
import config.SdkDefaults
import events.Properties
import listeners.DeleteUserListener
import model.ComplianceType
import model.SdkInstance
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testkit.drain
import testkit.events
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import rest.RequestBuilder
import rest.RequestType
import rest.RestClient
import state.AppStatus
import utils.TimeUtils
import java.time.Duration

/** utils is instrumented so that TimeUtils reads Robolectric's clock. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["utils"])
class CoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var sdk: SdkInstance
    private lateinit var controller: CoreController

    /** The app's start made the default instance; its backend is the stand-in. */
    @Before
    fun start() {
        SdkDefaults.baseUrl = BackendServer.start(0)
        sdk = SdkInstanceManager.getDefaultSdkInstance()!!
        controller = CoreInstanceProvider.getController(sdk)
        // Lets work queued during startup finish, so it cannot add events or state in the middle
        // of a test.
        drain()
    }

    /** Waits for the queued tasks and the tasks they queue. */
    private fun drain() = drain(sdk, 2)

    private fun names() = events(sdk).map { it.getString("name") }

    /**
     * Stores a config on the backend under this app's id; a later syncConfig fetches it.
     */
    private fun putConfig(json: String) = RestClient(
        RequestBuilder(Uri.parse(SdkDefaults.baseUrl + "v1/sdkconfig/${sdk.meta.appId}"), RequestType.PUT).setBody(JSONObject(json)).build(), sdk
    ).send()

    @Test
    fun installOnceAndUpdateOncePerVersion() {
        controller.trackAppStatus(app, AppStatus.INSTALL)
        // The repeated INSTALL is ignored, leaving one event.
        controller.trackAppStatus(app, AppStatus.INSTALL)
        drain()
        assertEquals(listOf("INSTALL"), names())

        // Raising the installed versionCode to 13 makes UPDATE apply. The second UPDATE for the
        // same version is ignored, and the event reports the move from version 0 to 13.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 13
        controller.trackAppStatus(app, AppStatus.UPDATE)
        controller.trackAppStatus(app, AppStatus.UPDATE)
        drain()
        assertEquals(listOf("INSTALL", "UPDATE"), names())
        val update = events(sdk)[1].getJSONObject("attributes")
        assertEquals(0, update.getInt("VERSION_FROM"))
        assertEquals(13, update.getInt("VERSION_TO"))
    }

    @Test
    fun configSyncAtMaxAgeSkippedPastItQueuedAndWhitelistApplies() {
        putConfig("""{"whitelistedEvents": ["PURCHASE"]}""")
        CoreRepository.getDataStore(app, sdk).setLastConfigSyncTime(TimeUtils.currentMillis() - 1000)
        // The last sync was exactly 1000 ms ago and the maximum age is 1000, so the config is not
        // yet stale and nothing is fetched. One more millisecond makes the age 1001, and the next
        // sync runs.
        controller.syncConfig(app, 1000)
        drain()
        assertFalse("PURCHASE" in sdk.remoteConfig.fenlaVelConfig.whitelistedEvents)
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        controller.syncConfig(app, 1000)
        drain()
        assertEquals(setOf("PURCHASE"), sdk.remoteConfig.fenlaVelConfig.whitelistedEvents)

        val handler = controller.getUserController()
        // BROWSE is not on the synced whitelist, so it is dropped; PURCHASE is tracked with its
        // attributes.
        handler.trackWhitelistedEventIfRequired(app, "BROWSE", Properties())
        handler.trackWhitelistedEventIfRequired(app, "PURCHASE", Properties().addAttribute("sku", "A1"))
        assertEquals(listOf("PURCHASE"), names())
        assertEquals("A1", events(sdk)[0].getJSONObject("attributes").getString("sku"))
    }

    @Test
    fun appOpenFromProcessLifecycleSyncsConfig() {
        putConfig("""{"whitelistedEvents": ["OPENED"]}""")
        CoreRepository.getDataStore(app, sdk).setLastConfigSyncTime(TimeUtils.currentMillis())
        // Two hours after the last sync, the process start callback alone triggers the config
        // fetch.
        ShadowSystemClock.advanceBy(Duration.ofHours(2))
        applifecycle.ProcessObserver(app, sdk).onStart(ProcessLifecycleOwner.get())
        drain()
        assertEquals(setOf("OPENED"), sdk.remoteConfig.fenlaVelConfig.whitelistedEvents)
    }

    @Test
    fun disableSdkTwiceClearsOnceAndOtherClearsComplianceStore() {
        val compliance = ComplianceHelper(sdk)
        val dataStore = CoreRepository.getDataStore(app, sdk)
        // Disabling drops the stored events and clears the compliance store's user id.
        compliance.disableSdk(app, false)
        assertFalse(dataStore.getSdkStatus().isEnabled())
        drain()
        assertTrue(names().isEmpty())
        assertNull(CoreRepository.getComplianceStore(app, sdk).getUserId())

        // While the SDK is disabled, trackEvent stores nothing. A data point written straight to
        // the store survives a second disableSdk, which therefore does not clear the data again.
        AnalyticsHelper.trackEvent(app, "WHILE_DISABLED", Properties())
        dataStore.addDataPoint(entity.DataPointEntity(-1, 1, JSONObject().put("name", "KEPT").toString()))
        compliance.disableSdk(app, false)
        drain()
        assertEquals(listOf("KEPT"), names())

        // Enabling again creates a new user id.
        compliance.enableSdk(app, false)
        assertTrue(dataStore.getSdkStatus().isEnabled())
        assertNotNull(CoreRepository.getComplianceStore(app, sdk).getUserId())

        // stopSdkAsync persists the disabled state under the sdk_enabled preference key.
        compliance.stopSdkAsync(app)
        drain()
        assertFalse(dataStore.dataAccessor.preferences().getBoolean("sdk_enabled", true))
    }

    @Test
    fun optOutKeepsComplianceStoreAndNotifiesOnlyOnChange() {
        val compliance = ComplianceHelper(sdk)
        val userId = CoreRepository.getComplianceStore(app, sdk).getUserId()
        var changes = 0
        // Counts change notifications; repeated disable or enable calls must notify only when the
        // state actually flips.
        CoreRepository.getChangeStore(sdk).getNotifier().addListener { changes++ }
        compliance.disableFenlaVel(app)
        compliance.disableFenlaVel(app)
        drain()
        assertEquals(1, changes)
        assertTrue(names().isEmpty())
        // Opting out removes the events but keeps the user id, and events tracked afterwards are
        // dropped.
        assertEquals(userId, CoreRepository.getComplianceStore(app, sdk).getUserId())
        assertFalse(sdk.dataProvider.config.isDefaultInstance)
        AnalyticsHelper.trackEvent(app, "AFTER_OPT_OUT", Properties())
        assertTrue(names().isEmpty())

        compliance.enableFenlaVel(app)
        compliance.enableFenlaVel(app)
        assertEquals(2, changes)
        // Applying the OTHER compliance type clears the compliance store's user id.
        compliance.applyComplianceAsync(app, ComplianceType.OTHER)
        drain()
        assertNull(CoreRepository.getComplianceStore(app, sdk).getUserId())
    }

    @Test
    fun attributesDeleteUserAndLogout() {
        controller.setUniqueId(app, model.Attribute("USER_ATTRIBUTE_UNIQUE_ID", "u-1"))
        // setAlias with the unique id attribute replaces u-1 with u-2.
        controller.setAlias(app, model.Attribute("USER_ATTRIBUTE_UNIQUE_ID", "u-2"))
        controller.getUserController().trackDeviceAttribute(app, model.Attribute("model", "Pixel"), false)
        drain()
        val dataStore = CoreRepository.getDataStore(app, sdk)
        assertEquals("u-2", dataStore.getUniqueId())
        assertEquals("Pixel", dataStore.getDeviceAttribute("model")!!.value)

        val userId = CoreRepository.getComplianceStore(app, sdk).getUserId()
        // Logout clears the unique id and gives the compliance store a different user id.
        controller.logoutUser(app, false)
        drain()
        assertNull(dataStore.getUniqueId())
        assertNotEquals(userId, CoreRepository.getComplianceStore(app, sdk).getUserId())

        var deleted: Boolean? = null
        // The listener receives the deletion result; a successful deletion also clears the user id
        // and every stored event.
        controller.deleteUser(app, object : DeleteUserListener {
            override fun onResult(isSuccess: Boolean) {
                deleted = isSuccess
            }
        })
        drain()
        assertEquals(true, deleted)
        assertNull(CoreRepository.getComplianceStore(app, sdk).getUserId())
        assertTrue(names().isEmpty())
    }
}
