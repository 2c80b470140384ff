/*
 * Routes logs for one SDK instance into that instance's batcher when the instance's log config
 * enables the level.
 */
package app.logging

import android.content.Context
import core.CoreInstanceProvider
import logmodel.LogDataEntry
import model.SdkInstance

class SdkLogAdapter(private val context: Context, private val sdkInstance: SdkInstance) :
    LogAdapter {
    override fun isLoggable(level: Int): Boolean {
        return LogUtil.isLogLevelEnabled(sdkInstance.meta.logConfig, level)
    }

    override fun log(
        level: Int,
        tag: String,
        subTag: String,
        message: String,
        logData: List<LogDataEntry>,
        e: Throwable?
    ) {
        // Submission only queues the entry; storing it happens later, off the calling thread.
        CoreInstanceProvider.getLogBatcher(context, sdkInstance)
            .submitLog(level, message, logData, e)
    }
}
