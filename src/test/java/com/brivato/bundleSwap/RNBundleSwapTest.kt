/*
 * Checks the bundle swap module on three fronts: the CodePush folder and preferences it clears,
 * the events it reports through its static listener, and the attributes it records on the default
 * SDK instance. setUp creates the module on a context with a resumed activity. It registers a
 * listener that collects event strings and seeds both CodePush preference keys, so tests can see
 * whether they are removed. attribute drains the default instance before reading its data store.
 */
package com.brivato.bundleSwap

import android.app.Activity
import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import core.CoreRepository
import core.SdkInstanceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testkit.drain
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RNBundleSwapTest {
    private val app = RuntimeEnvironment.getApplication()
    private val codePush = File(app.filesDir, "CodePush")
    private val codePushPrefs = app.getSharedPreferences("CodePush", Context.MODE_PRIVATE)
    private val events = mutableListOf<String>()
    private lateinit var module: RNBundleSwap

    @Before
    fun setUp() {
        val context = ReactApplicationContext(app)
        context.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
        module = RNBundleSwap(context)
        // The listener is static, so each setUp replaces the previous test's listener with one
        // that writes into this test's list.
        RNBundleSwap.setEventListener(object : RNBundleSwap.BundleEventListener {
            override fun onEvent(eventStr: String) {
                events.add(eventStr)
            }
        })
        // commit writes synchronously, so both keys exist before the module runs.
        codePushPrefs.edit().putString("CODE_PUSH_FAILED_UPDATES", "[]").putString("CODE_PUSH_PENDING_UPDATE", "{}").commit()
    }

    private fun attribute(name: String): String? {
        // !! fails the test when there is no default instance. The method returns the first
        // attribute with the given name, or null if there is none.
        val sdk = SdkInstanceManager.getDefaultSdkInstance()!!
        drain(sdk)
        return CoreRepository.getDataStore(app, sdk).getAttributes().firstOrNull { it.name == name }?.value
    }

    @Test
    fun swapWithCodePushFolderDeletesItClearsPrefsAndSetsAttributes() {
        // Creates the bundle file and its parent folders, so the CodePush folder exists before the
        // swap.
        File(codePush, "bundle/index.android.bundle").apply { parentFile!!.mkdirs() }.writeText("bundle")
        module.swapBundles("AE", "ar")
        assertFalse(codePush.exists())
        assertFalse(codePushPrefs.contains("CODE_PUSH_FAILED_UPDATES") || codePushPrefs.contains("CODE_PUSH_PENDING_UPDATE"))
        // One swap gives exactly one event.
        assertEquals(listOf("code_push_event"), events)
        assertEquals("AE", attribute("country_opted"))
        assertEquals("ar", attribute("selected_lang"))
    }

    @Test
    fun resetWithoutFolderKeepsPrefsAndRecordsTerritories() {
        // With no folder, two resets keep the pending-update key and each emits an event. The
        // later country, KW, is the one stored.
        codePush.deleteRecursively()
        module.resetBundleOnBadBackend("SA", "en")
        module.resetBundleOnBadBackend("KW", "en")
        assertTrue(codePushPrefs.contains("CODE_PUSH_PENDING_UPDATE"))
        assertEquals(listOf("code_push_event", "code_push_event"), events)
        assertEquals("KW", attribute("country_opted"))

        var territories: ReadableArray? = null
        // getTerritories answers through a callback whose first argument is the array. Comparing
        // it as a set ignores order and duplicates, so it checks that both territories appear.
        module.getTerritories { args -> territories = args[0] as ReadableArray }
        assertEquals(setOf("SA", "KW"), (0 until territories!!.size()).map { territories!!.getString(it) }.toSet())
    }
}
