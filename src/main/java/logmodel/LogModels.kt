package logmodel

import kotlinx.serialization.Serializable

@Serializable
data class LogDataEntry(val key: String, val value: String)

@Serializable
data class LogData(val message: String, val logData: List<LogDataEntry>, val stackTrace: String)

/** One saved log: level name, time it was taken (ISO 8601) and its data. */
@Serializable
data class LogEntry(val level: String, val evaluatedAt: String, val data: LogData)

/** Debug logging switched on remotely until endTime (millis). */
data class DebugLogConfig(val isConfigured: Boolean, val endTime: Long)
