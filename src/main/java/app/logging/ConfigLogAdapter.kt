/*
 * Prints to logcat when the init-time log config or the debug environment allows the level.
 */
package app.logging

import environment.LogEnvironment
import initconfig.InitLogConfig
import logmodel.LogDataEntry

class ConfigLogAdapter(private val logConfig: InitLogConfig) : LogAdapter {

    override fun isLoggable(level: Int): Boolean {
        // Level 1 is the most severe, so a logLevel of 3 passes levels 1 to 3 and rejects 4 and 5.
        // The environment's own level check must also hold.
        return (logConfig.isEnabled || LogEnvironment.isDebugLoggable()) && logConfig.logLevel >= level && LogEnvironment.isLevelLoggable()
    }

    override fun log(
        level: Int,
        tag: String,
        subTag: String,
        message: String,
        logData: List<LogDataEntry>,
        e: Throwable?
    ) {
        try {
            LogUtil.printLog(level, tag, subTag, LogUtil.formatLogData(logData, message), e)
        } catch (_: Throwable) {
            // no op
        }
    }
}
