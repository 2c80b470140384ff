/*
 * Exposes a React Native module that discards downloaded CodePush bundles and asks the host app to
 * load a bundle for a newly chosen country and language. A swap call first deletes the CodePush
 * directory under the app's files directory. If that delete succeeds, it also removes two CodePush
 * preference keys. Either way, it then posts country and language analytics attributes and a
 * "code_push_event" to a listener stored in the companion object. Separately, a set of territory
 * strings kept in shared preferences is extended on a bad-backend reset and returned to JavaScript
 * by getTerritories.
 */
package com.brivato.bundleSwap

import analytics.AnalyticsTracker
import android.content.Context
import android.content.SharedPreferences
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import resources.AppResources
import java.io.File
import java.io.IOException

class RNBundleSwap(var reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    interface BundleEventListener {
        fun onEvent(eventStr: String)
    }

    private var mCodePushPrefs: SharedPreferences? = null

    /**
     * Resolved once at construction, so it is always "<filesDir>/CodePush" for this context.
     */
    private val codePushDirectoryPath =
        reactContext.filesDir.absolutePath + "/CodePush"

    override fun getName(): String {
        return "RNBundleSwap"
    }


    /**
     * Both branches start the swap; the preference cleanup runs only when the CodePush directory
     * itself was removed.
     */
    @ReactMethod
    fun swapBundles(newCountryCode: String, locale: String) {
        try {
            val dir = File(codePushDirectoryPath)
            val isDirDeleted = deleteDirectory(dir)
            if (isDirDeleted) {
                clearCodePushSharedPrefs()
                initiateBundleSwapOnUIThread(newCountryCode, locale)
            } else {
                initiateBundleSwapOnUIThread(newCountryCode, locale)
            }
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    /**
     * Same flow as swapBundles, except the territory is first added to the stored territory set.
     */
    @ReactMethod
    fun resetBundleOnBadBackend(newCountryCode: String, locale: String) {
        try {
            setSwapBundleTerritory(newCountryCode)
            val dir = File(codePushDirectoryPath)
            val isDirDeleted = deleteDirectory(dir)
            if (isDirDeleted) {
                clearCodePushSharedPrefs()
                initiateBundleSwapOnUIThread(newCountryCode, locale)
            } else {
                initiateBundleSwapOnUIThread(newCountryCode, locale)
            }
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    /**
     * Each removal is committed synchronously, so both keys are gone before the swap event is
     * posted.
     */
    private fun clearCodePushSharedPrefs() {
        mCodePushPrefs =
            this.reactContext.getSharedPreferences("CodePush", Context.MODE_PRIVATE)
        (mCodePushPrefs as SharedPreferences).edit()?.remove("CODE_PUSH_FAILED_UPDATES")?.commit()
        (mCodePushPrefs as SharedPreferences).edit()?.remove("CODE_PUSH_PENDING_UPDATE")?.commit()
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory; the result reflects
     * only the top-level delete, and a missing directory yields false.
     */
    private fun deleteDirectory(file: File): Boolean {
        file.listFiles()?.let { files ->
            try {
                for (child in files) {
                    if (child.isDirectory) {
                        deleteDirectory(child)
                    } else {
                        child.delete()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return file.delete()
    }

    /**
     * Nothing happens, neither analytics nor event, unless a listener was registered and an
     * activity is current; the work itself runs later on the UI thread.
     */
    private fun initiateBundleSwapOnUIThread(newCountryCode: String, selectedLanguage: String) {
        eventListener?.let { listener ->
            this.reactApplicationContext?.currentActivity?.runOnUiThread {
                AnalyticsTracker.setAttribute("country_opted", newCountryCode)
                AnalyticsTracker.setAttribute("selected_lang", selectedLanguage)
                listener.onEvent("code_push_event")
            }
        }
    }

    /**
     * An empty stored set produces an empty array.
     */
    @ReactMethod
    fun getTerritories(callback: Callback) {
        val arr = loadStringSet()
        if (arr != null) {
            val writableArray = Arguments.createArray()
            for (str in arr) {
                writableArray.pushString(str)
            }
            callback.invoke(writableArray)
        } else {
            callback.invoke(null)
        }
    }

    /**
     * A missing key gives an empty set.
     */
    private fun loadStringSet(): Set<String> {
        return getSharedPreferences().getStringSet(reactContext.getString(AppResources.territoriesKey), setOf()) ?: setOf()
    }

    private fun saveStringSet(set: Set<String>) {
        getSharedPreferences().edit().putStringSet(reactContext.getString(AppResources.territoriesKey), set).apply()
    }

    private fun getSharedPreferences(): SharedPreferences {
        return reactContext.getSharedPreferences(reactContext.getString(AppResources.preferencesName),
            Context.MODE_PRIVATE)
    }


    /**
     * Copies into a new mutable set, since the set returned by getStringSet must not be modified;
     * adding an existing territory leaves the saved set unchanged.
     */
    private fun setSwapBundleTerritory(territory:String){
        var swappedBundleTerritories = loadStringSet()
        swappedBundleTerritories?.let { set ->
            val newSet = set.toMutableSet()
            newSet.add(territory)
            saveStringSet(newSet)
        }
    }

    companion object {
        /**
         * Kept static so the native host can register it once through setEventListener,
         * independently of any module instance.
         */
        private var eventListener: BundleEventListener? = null

        @JvmStatic
        fun setEventListener(listener: BundleEventListener?) {
            eventListener = listener
        }
    }
}
