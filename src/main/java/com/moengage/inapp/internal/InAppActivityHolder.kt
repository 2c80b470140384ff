/*
 * Keeps a weak reference to the resumed activity, set on resume and cleared on pause; in-app code
 * reads it to pick where to show a view, and requireCurrentActivity throws when none is resumed.
 */
package com.moengage.inapp.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import errors.ViewCreationException
import java.lang.ref.WeakReference

/** Tracks the resumed activity, the one in-apps are shown on, through the activity lifecycle callbacks. */
object InAppActivityHolder : Application.ActivityLifecycleCallbacks {
    @Volatile
    private var application: Application? = null

    /**
     * Volatile, so background task threads see the latest resume or pause from the main thread.
     */
    @Volatile
    private var currentActivity: WeakReference<Activity>? = null

    /** Registers the callbacks once per application. */
    @Synchronized
    fun register(application: Application) {
        // An identity check, so a second call with the same application does not register the
        // callbacks twice.
        if (this.application === application) return
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    fun getCurrentActivity(): Activity? = currentActivity?.get()

    @Throws(ViewCreationException::class)
    fun requireCurrentActivity(): Activity =
        getCurrentActivity() ?: throw ViewCreationException("No activity in the foreground")

    override fun onActivityResumed(activity: Activity) {
        // Weak, so the holder does not keep a finished activity alive.
        currentActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // A pause for any other activity leaves the current one in place.
        if (getCurrentActivity() === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
