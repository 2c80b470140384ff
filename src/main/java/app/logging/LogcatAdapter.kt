/*
 * Default adapter that prints to logcat when the debug or release environment allows logging and
 * the level check passes. It drops the subtag and folds logData into the message text.
 */
package app.logging

import environment.LogEnvironment
import logmodel.LogDataEntry

class LogcatAdapter : LogAdapter {

    override fun isLoggable(level: Int): Boolean {
        return with(LogEnvironment) { (isDebugLoggable() || isReleaseLoggable()) && isLevelLoggable() }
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
            LogUtil.printLog(level, tag, "", LogUtil.formatLogData(logData, message), e)
        } catch (_: Throwable) {
            // no op
        }
    }
}
