/*
 * Exposes the SDK's public operations for one SdkInstance by routing each call either straight to
 * a collaborator (FenlaVelHandler, AuthController, AppStateHandler, user store) or wrapped in a
 * named SdkTask on sdkInstance.taskHandler. Failures are caught and logged at level 1 in most
 * entry points, so callers do not see exceptions from them. Config sync is throttled by comparing
 * the last stored sync time with a max age. Activity and process lifecycle observers are each
 * created at most once per controller and kept in nullable fields that act as "already registered"
 * markers.
 */
package core

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import applifecycle.ActivityObserver
import applifecycle.AppStateHandler
import applifecycle.LifecycleTracker
import applifecycle.ProcessObserver
import events.Properties
import listeners.DeleteUserListener
import model.Attribute
import model.SdkInstance
import network.NetworkHandler
import state.AppStatus
import sync.ConfigSyncer
import task.SdkTask
import app.fenlavel.FenlaVelHandler
import utils.ThreadUtils
import utils.TimeUtils

class CoreController internal constructor(private val sdkInstance: SdkInstance) {

    private val tag = "Core_CoreController"

    private val userController = FenlaVelHandler(sdkInstance)

    private val authController = AuthController(sdkInstance)

    /**
     * Created on first access rather than at construction.
     */
    val networkHandler by lazy { NetworkHandler(sdkInstance) }

    private val appStateHandler = AppStateHandler(sdkInstance)

    private var activityObserver: ActivityObserver? = null

    private val lifecycleTracker = LifecycleTracker(sdkInstance)

    private var lifecycleObserver: ProcessObserver? = null

    private val configLock = Any()

    /**
     * The default maxAge is 60 × 60 × 1000 = 3,600,000 ms. For example, with a last sync at
     * 1,000,000 the cut-off is 4,600,000: at 5,000,000 a sync is queued, but at 4,000,000 or
     * exactly 4,600,000 it is not. The lock covers only this check and the enqueue, not the sync
     * itself, which runs later on the task handler.
     */
    internal fun syncConfig(context: Context, maxAge: Long = 60 * 60L * 1000L) {
        synchronized(configLock) {
            try {
                sdkInstance.logger.log { "$tag syncConfig() : " }
                val cacheTime = storageProvider.getDataStore(context, sdkInstance).getLastConfigSyncTime() + maxAge
                val currentTime = TimeUtils.currentTimeMillis()
                if (cacheTime < currentTime) {
                    sdkInstance.taskHandler.queueTask(SdkTask("SYNC_CONFIG", true) {
                        syncConfigAsync(context)
                    })
                }
            } catch (throwable: Throwable) {
                sdkInstance.logger.log(1, throwable) { "$tag syncConfig() : " }
            }
        }
    }

    private fun syncConfigAsync(context: Context) {
        ConfigSyncer().sync(context, sdkInstance)
    }

    private fun trackAppStatusAsync(context: Context, status: AppStatus) {
        userController.trackInstallOrUpdate(context, status)
    }

    /**
     * Returns without doing anything if registerProcessLifecycleObserver has not yet stored an
     * observer. androidx Lifecycle expects addObserver to be called on the main thread, which is
     * why callers route here through the main thread.
     */
    private fun addLifecycleObserver() {
        try {
            val observer = lifecycleObserver ?: return
            val processLifecycle = ProcessLifecycleOwner.get().lifecycle
            processLifecycle.addObserver(observer)
        } catch (ex: Throwable) {
            sdkInstance.logger.log(1, ex) { "$tag addObserver() : " }
        }
    }

    private fun deleteUserAsync(context: Context, deleteUserListener: DeleteUserListener) {
        // Uses the application context so the deletion does not hold on to the caller's context.
        storageProvider.getUserStore(sdkInstance).deleteUser(context.applicationContext, deleteUserListener)
    }

    private fun logoutUserAsync(context: Context, isForcedLogout: Boolean) {
        authController.logout(context, isForcedLogout)
    }

    private fun appCloseAsync(context: Context) {
        appStateHandler.onAppClose(context)
    }

    private fun appOpenAsync(context: Context) {
        appStateHandler.onAppOpen(context)
    }

    private fun registerActivityLifecycle(application: Application) {
        // Locks on this instance, so concurrent calls on one controller cannot register two
        // activity observers with the Application.
        synchronized(this) {
            sdkInstance.logger.log { "$tag registerActivityLifecycle() : " }
            if (activityObserver == null) {
                sdkInstance.logger.log { "$tag registerActivityLifecycle() : Registering observer." }
                val observer = ActivityObserver(sdkInstance, lifecycleTracker)
                activityObserver = observer
                application.registerActivityLifecycleCallbacks(observer)
            } else {
                sdkInstance.logger.log { "$tag registerActivityLifecycle() : Observer registered" }
            }
        }
    }

    private fun registerProcessLifecycleObserver(context: Context) {
        // Locks on the class object, so the lock is shared by every CoreController instance,
        // unlike registerActivityLifecycle, which locks only this one.
        synchronized(CoreController::class.java) {
            try {
                sdkInstance.logger.log { "$tag registerProcessLifecycleObserver() : " }
                if (this.lifecycleObserver != null) {
                    sdkInstance.logger.log { "$tag registerProcessLifecycleObserver() : Observer already registered." }
                    return
                }
                // The field is set before the observer is added, so a repeated call returns early
                // even if the posted main-thread registration has not run yet.
                this.lifecycleObserver = ProcessObserver(context.applicationContext, sdkInstance)
                if (ThreadUtils.isMainThread()) {
                    addLifecycleObserver()
                } else {
                    sdkInstance.logger.log { "$tag registerProcessLifecycleObserver() : Moving to main thread to register." }
                    ThreadUtils.runOnMainThread {
                        addLifecycleObserver()
                    }
                }
            } catch (throwable: Throwable) {
                sdkInstance.logger.log(1, throwable) { "$tag registerProcessLifecycleObserver() : " }
            }
        }
    }

    /**
     * Runs on the caller's thread; any threading happens inside FenlaVelHandler.
     */
    fun setUserAttribute(context: Context, attribute: Attribute) {
        try {
            userController.trackAttribute(context, attribute)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag setUserAttribute() : " }
        }
    }

    fun trackAppStatus(context: Context, status: AppStatus) {
        try {
            // The try block covers only posting the task; exceptions thrown later inside
            // trackAppStatusAsync are outside it.
            sdkInstance.taskHandler.post(SdkTask("INSTALL_UPDATE_TASK", true) {
                trackAppStatusAsync(context, status)
            })
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag trackAppStatus() : " }
        }
    }

    fun trackEvent(context: Context, eventName: String, properties: Properties) {
        try {
            userController.trackEvent(context, eventName, properties)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag trackEvent() : " }
        }
    }

    fun deleteUser(context: Context, deleteUserListener: DeleteUserListener) {
        try {
            sdkInstance.taskHandler.post(SdkTask("TAG_DELETE_USER", true) {
                deleteUserAsync(context, deleteUserListener)
            })
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag deleteUser() : " }
        }
    }

    /**
     * Returns the same FenlaVelHandler instance on every call, shared with this controller's own
     * tracking methods.
     */
    fun getUserController() = userController

    fun getAuthController() = authController

    fun logoutUser(context: Context, isForcedLogout: Boolean) {
        try {
            sdkInstance.taskHandler.post(SdkTask("LOGOUT_USER", false) {
                logoutUserAsync(context, isForcedLogout)
            })
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag logoutUser() : " }
        }
    }

    /**
     * These posts have no try block, so a failure to post propagates to the caller.
     */
    fun appClose(context: Context) {
        sdkInstance.taskHandler.post(SdkTask("APP_CLOSE", false) {
            appCloseAsync(context)
        })
    }

    fun appOpen(context: Context) {
        sdkInstance.taskHandler.post(SdkTask("APP_OPEN", false) {
            appOpenAsync(context)
        })
    }

    /**
     * Registers activity callbacks before the process observer, and both steps ignore calls after
     * the first.
     */
    fun registerLifecycleCallbacks(application: Application) {
        registerActivityLifecycle(application)
        registerProcessLifecycleObserver(application.applicationContext)
    }

    fun setAlias(context: Context, attribute: Attribute) {
        try {
            userController.setAlias(context, attribute)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag setAlias() : " }
        }
    }

    fun setUniqueId(context: Context, attribute: Attribute) {
        try {
            userController.setUniqueId(context, attribute)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag setUniqueId() : " }
        }
    }
}
