/*
 * Records user attributes, events and install/update system events for one SdkInstance. Attribute
 * calls are wrapped in named SdkTasks and handed to the instance's taskHandler, while event and
 * install/update tracking run directly in the calling method and log any Throwable instead of
 * rethrowing it. Install/update tracking keeps its state in the PreferenceHandler: an
 * install-tracked flag and the last tracked version code, which trackInstallOrUpdate writes after
 * handling a status. Whitelisted events are checked against the remote config list before they
 * reach AnalyticsHelper.
 */
package app.fenlavel

import android.content.Context
import app.analytics.AnalyticsHelper
import app.attribute.AttributeHandler
import core.CoreRepository as InstanceProvider
import app.device.DeviceHelper
import app.deviceattribute.DeviceAttributeHandler
import app.event.EventHandler
import app.helper.SdkUtils
import utils.TimeUtils
import state.AppStatus
import model.Attribute
import model.EnrichedEvent
import model.SdkInstance
import app.pref.PreferenceHandler
import events.Properties
import task.SdkTask
import java.util.Date

class FenlaVelHandler internal constructor(private val sdkInstance: SdkInstance) {
    private val tag = "Core_FenlaVelHandler"

    private val eventHandler = EventHandler(sdkInstance)

    /**
     * One DeviceAttributeHandler is kept for the handler's lifetime and used by every
     * trackDeviceAttribute task, unlike the alias, unique-id and attribute calls, which build a
     * fresh AttributeHandler inside each task.
     */
    private val attributeHandler = DeviceAttributeHandler(sdkInstance)

    fun setAlias(context: Context, attribute: Attribute) {
        // Context and attribute are captured by the task's lambda and used only when the task
        // handler invokes its function, so failures there are not seen by this caller.
        sdkInstance.taskHandler.submit(
            SdkTask(
                name = "SET_ALIAS",
                isFenlaVelTask = false,
                function = {
                    AttributeHandler(sdkInstance).setAlias(context, attribute)
                }
            )
        )
    }

    fun setUniqueId(context: Context, attribute: Attribute) {
        sdkInstance.taskHandler.submit(
            SdkTask(
                name = "SET_UNIQUE_ID",
                isFenlaVelTask = false,
                function = {
                    AttributeHandler(sdkInstance).setUniqueId(context, attribute)
                }
            )
        )
    }

    fun trackAttribute(context: Context, attribute: Attribute) {
        sdkInstance.taskHandler.submit(
            SdkTask(
                name = "TRACK_ATTRIBUTE",
                isFenlaVelTask = false,
                function = {
                    AttributeHandler(sdkInstance).trackAttribute(context, attribute)
                }
            )
        )
    }

    /**
     * forceTrack is passed through unchanged to DeviceAttributeHandler.trackDeviceAttribute when
     * the task runs.
     */
    fun trackDeviceAttribute(context: Context, attribute: Attribute, forceTrack: Boolean) {
        sdkInstance.taskHandler.submit(
            SdkTask(
                name = "TRACK_DEVICE_ATTRIBUTE",
                isFenlaVelTask = false,
                function = {
                    attributeHandler.trackDeviceAttribute(context, attribute, forceTrack)
                }
            )
        )
    }

    /**
     * The outer catch covers building the EnrichedEvent, including properties.getPayload();
     * failures inside EventHandler are already caught and logged by trackEventInternal, so nothing
     * is rethrown to the caller.
     */
    fun trackEvent(context: Context, action: String, properties: Properties) {
        try {
            trackEventInternal(context, EnrichedEvent(action, properties.getPayload()))
        } catch (t: Throwable) {
            sdkInstance.logger.log(
                priority = 1,
                throwable = t,
                message = {
                    "$tag trackEvent() : "
                }
            )
        }
    }

    private fun trackEventInternal(context: Context, event: EnrichedEvent) {
        try {
            eventHandler.trackEvent(context, event)
        } catch (t: Throwable) {
            sdkInstance.logger.log(
                priority = 1,
                throwable = t,
                message = {
                    "$tag trackEvent() : "
                }
            )
        }
    }

    private fun trackInstall(context: Context, preferenceHandler: PreferenceHandler, versionCode: Int) {

        // The stored flag makes install a one-time event: once it is set at the end of this
        // method, later INSTALL statuses only log and return.
        if (preferenceHandler.isInstallTracked()) {
            sdkInstance.logger.log(
                message = {
                    "$tag trackInstall() : Install is already tracked will not be tracked again."
                }
            )
            return
        }

        val deviceInfo = DeviceHelper.getDeviceInfo(context)
        val properties = Properties().addAttribute("VERSION", versionCode)
            .addAttribute("sdk_ver", SdkUtils.getSdkVersion())
            .addAttribute("INSTALLED_TIME", TimeUtils.currentMillis())
            .addAttribute("os", deviceInfo.os)
            .addAttribute("moe_os_type", deviceInfo.osType)
        AnalyticsHelper.trackSystemEvent(
            context = context,
            systemEventName = "INSTALL",
            properties = properties,
            appId = sdkInstance.meta.appId
        )
        // The flag is set only after trackSystemEvent returns, so if building the properties or
        // sending throws, the exception reaches trackInstallOrUpdate's catch and the install stays
        // untracked until a later call succeeds.
        preferenceHandler.setInstallTracked(true)
    }

    private fun trackUpdate(context: Context, preferenceHandler: PreferenceHandler, versionCode: Int) {
        val lastVersion =
            preferenceHandler.getLastTrackedVersion()

        // Example: stored 5 and current 6 sends UPDATE with VERSION_FROM 5 and VERSION_TO 6; the
        // caller then stores 6, so a second UPDATE status with 6 stops here.
        if (versionCode == lastVersion) {
            sdkInstance.logger.log(
                priority = 2,
                message = {
                    "$tag trackUpdate() : Update already tracked for this version. Will not " +
                        "track again"
                }
            )
            return
        }
        // UPDATED_ON uses a Date for the current time, whereas the install event uses
        // TimeUtils.currentMillis().
        val properties = Properties().addAttribute("VERSION_FROM", lastVersion)
            .addAttribute("VERSION_TO", versionCode)
            .addAttribute("UPDATED_ON", Date())

        AnalyticsHelper.trackSystemEvent(
            context = context,
            systemEventName = "UPDATE",
            properties = properties,
            appId = sdkInstance.meta.appId
        )
    }

    fun trackInstallOrUpdate(context: Context, appStatus: AppStatus) {
        try {
            sdkInstance.logger.log(
                message = {
                    "$tag trackInstallOrUpdate() : Status: $appStatus"
                }
            )

            // When the SDK is disabled or the user is not registered, nothing is tracked and the
            // last tracked version is not updated.
            if (!SdkUtils.isSdkEnabled(context, sdkInstance) || !SdkUtils.isUserRegistered(context, sdkInstance)) {
                sdkInstance.logger.log(
                    message = {
                        "$tag trackInstallOrUpdate() : sdk disabled or user not registered."
                    }
                )
                return
            }
            val preferenceHandler = InstanceProvider.getPreferenceHandler(context, sdkInstance)

            val versionCode = DeviceHelper.getVersionInfo(context).versionCode

            // Statuses other than INSTALL and UPDATE send nothing but still fall through to the
            // version write below.
            when (appStatus) {
                AppStatus.INSTALL -> trackInstall(context, preferenceHandler, versionCode)
                AppStatus.UPDATE -> trackUpdate(context, preferenceHandler, versionCode)
                else -> {
                }
            }

            // Runs after either branch, including an early return inside trackInstall or
            // trackUpdate, so trackUpdate compares against the version stored by the previous
            // call; it is skipped only when an exception is thrown above.
            preferenceHandler.setLastTrackedVersion(versionCode)
        } catch (t: Throwable) {
            sdkInstance.logger.log(
                priority = 1,
                throwable = t,
                message = {
                    "$tag trackInstallOrUpdate() : "
                }
            )
        }
    }

    fun trackWhitelistedEventIfRequired(
        context: Context,
        action: String,
        properties: Properties
    ) {
        // Matching is an exact contains check of action against the remote config's
        // whitelistedEvents; unlisted actions are logged and dropped.
        if (!sdkInstance.remoteConfig.fenlaVelConfig.whitelistedEvents.contains(action)) {
            sdkInstance.logger.log(
                message = {
                    "$tag trackWhitelistedEventIfRequired() : Cannot track event $action, " +
                        "not whitelisted."
                }
            )
            return
        }
        // This path sends the raw Properties to AnalyticsHelper.trackEvent, not through
        // EventHandler and EnrichedEvent as trackEvent does.
        AnalyticsHelper.trackEvent(
            context = context,
            eventName = action,
            attributes = properties
        )
    }
}
