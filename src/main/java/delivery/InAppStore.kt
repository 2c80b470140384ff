package delivery

import app.inapp.internal.DelayedInAppData
import app.listeners.InteractionListener
import app.listeners.NudgeListener
import app.listeners.SelfHandledListener
import model.SdkInstance
import java.util.concurrent.ConcurrentHashMap

/** The in-app state of one instance that lives only while the app runs. */
class InAppStore(private val sdkInstance: SdkInstance) {
    val listeners: MutableSet<InteractionListener> = mutableSetOf()

    @Volatile
    var nudgeListener: NudgeListener? = null

    @Volatile
    var selfHandledListener: SelfHandledListener? = null

    @Volatile
    var contexts: Set<String> = emptySet()

    /** Campaigns waiting for their display delay, by campaign id. */
    internal val delayedInApps: MutableMap<String, DelayedInAppData> = mutableMapOf()

    /** Set once the campaigns of this app run were synced; requests made before wait for it. */
    @Volatile
    var isSynced = false

    /** Triggered campaigns whose events happened and that were not shown since. */
    val triggeredCampaigns: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Self-handled requests made before the sync. */
    val pendingSelfHandled: MutableList<SelfHandledListener> = mutableListOf()
}
