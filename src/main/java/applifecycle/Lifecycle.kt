package applifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.campaign.AppOpenHandler
import core.CoreInstanceProvider
import model.SdkInstance

/** Keeps which of the app's activities is on screen. */
class LifecycleTracker(private val sdkInstance: SdkInstance) {
    @Volatile
    var currentActivityName: String? = null
        private set

    fun onStart(activity: Activity) {
        currentActivityName = activity.javaClass.name
        sdkInstance.logger.log { "Core_LifecycleTracker onStart() : $currentActivityName" }
    }

    fun onStop(activity: Activity) {
        if (currentActivityName == activity.javaClass.name) currentActivityName = null
    }
}

/** Hands the activity callbacks of the app to the [LifecycleTracker]. */
class ActivityObserver(private val sdkInstance: SdkInstance, private val lifecycleTracker: LifecycleTracker) :
    Application.ActivityLifecycleCallbacks {
    override fun onActivityStarted(activity: Activity) = lifecycleTracker.onStart(activity)

    override fun onActivityStopped(activity: Activity) = lifecycleTracker.onStop(activity)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}

/** The app coming to the foreground is an app open, going to the background an app close. */
class ProcessObserver(private val context: Context, private val sdkInstance: SdkInstance) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) = CoreInstanceProvider.getController(sdkInstance).appOpen(context)

    override fun onStop(owner: LifecycleOwner) = CoreInstanceProvider.getController(sdkInstance).appClose(context)
}

/** What the SDK does when the app opens and closes. */
class AppStateHandler(private val sdkInstance: SdkInstance) {

    /** Syncs the remote config when the last sync is older than its max age. */
    fun onAppOpen(context: Context) {
        sdkInstance.logger.log { "Core_AppStateHandler onAppOpen() : " }
        CoreInstanceProvider.getController(sdkInstance).syncConfig(context)
        AppOpenHandler(context, sdkInstance).onAppOpen()
    }

    /** Saves the log entries still waiting for a batch. */
    fun onAppClose(context: Context) {
        sdkInstance.logger.log { "Core_AppStateHandler onAppClose() : " }
        CoreInstanceProvider.getLogBatcher(context, sdkInstance).flush()
    }
}
