package app.logging

import logmodel.LogDataEntry

/** Receives the log entries of a Logger or of the shared registry. Levels: 1 error to 5 verbose. */
interface LogAdapter {
    fun isLoggable(level: Int): Boolean

    fun log(level: Int, tag: String, subTag: String, message: String, logData: List<LogDataEntry>, e: Throwable?)
}
