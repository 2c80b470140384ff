/*
 * Sends every log to the batcher of each registered SDK instance whose own log config enables the
 * level, so one call can reach several instances.
 */
package app.logging

import android.content.Context
import core.CoreInstanceProvider
import core.SdkInstanceManager
import logmodel.LogDataEntry
import model.SdkInstance

class ContextLogAdapter(private val context: Context) : LogAdapter {

    /**
     * Accepts every level here, because the real filter runs per instance inside log.
     */
    override fun isLoggable(level: Int): Boolean = true

    override fun log(
        level: Int,
        tag: String,
        subTag: String,
        message: String,
        logData: List<LogDataEntry>,
        throwable: Throwable?
    ) {
        try {
            for (sdkInstance in SdkInstanceManager.getAllInstances().values) {
                if (sdkInstance.isEnabledFor(level)) {
                    CoreInstanceProvider.getLogBatcher(context, sdkInstance)
                        .submitLog(level, message, logData, throwable)
                }
            }
        } catch (_: Throwable) {
            // no op
        }
    }

    /**
     * True only when that instance's logging is enabled and its logLevel is at or above the given
     * level.
     */
    private fun SdkInstance.isEnabledFor(level: Int): Boolean {
        return LogUtil.isLogLevelEnabled(meta.logConfig, level)
    }
}
