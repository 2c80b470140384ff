/*
 * Shared helpers for the adapters: message and key-value formatting, serialization that falls back
 * to toString, stack trace extraction, level and debug-window checks, and printing to Android
 * logcat by level. The logcat and config adapters print through printLog, and the checks feed the
 * adapters' isLoggable methods.
 */
package app.logging

import android.util.Log
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import config.LogConfig
import core.SdkInstanceManager
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import logmodel.DebugLogConfig
import logmodel.LogDataEntry
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

object LogUtil {

    /**
     * One lenient Json instance that ignores unknown keys. It is configured once through
     * JsonConfigurator and reused by serializeSafely.
     */
    private val json = Json {
        JsonConfigurator.invoke(this)
    }

    private object JsonConfigurator : Function1<JsonBuilder, Unit> {
        override fun invoke(builder: JsonBuilder) {
            builder.apply {
                ignoreUnknownKeys = true
                isLenient = true
            }
        }
    }

    fun formatLogData(logData: List<LogDataEntry>, message: String): String {
        var msg = message
        // Each entry is appended after the message as "{ key: value} ", so message "sync" with
        // entry a=1 yields "sync{ a: 1} ".
        logData.forEach {
            msg += "{ ${it.key}: ${it.value}} "
        }
        return msg
    }

    fun serializeSafely(
        serializer: SerializationStrategy<Any?>,
        data: Any?
    ): String {
        return try {
            json.encodeToString(serializer, data)
        } catch (exception: SerializationException) {
            Logger.dispatch(1, e = exception) {
                SerializationErrorMessage()
            }
            data.toString()
        }
    }

    // Returns an empty trace when the failure was caused by an unknown host.
    fun stackTraceOf(throwable: Throwable?): String {
        var e = throwable
        if (throwable == null) {
            return ""
        }
        // Walks the whole cause chain, so an unknown-host error wrapped at any depth also
        // suppresses the trace.
        while (e != null) {
            if (e is UnknownHostException) {
                return ""
            }
            e = e.cause
        }
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        throwable.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    fun isDebugLogAllowed(debuggerLogConfig: DebugLogConfig, time: Long): Boolean {
        // Allowed only while configured and before endTime; a time equal to endTime is already
        // outside the window.
        return debuggerLogConfig.isConfigured && debuggerLogConfig.endTime > time
    }

    fun isLogLevelEnabled(logConfig: LogConfig, level: Int): Boolean =
        logConfig.isEnabled && logConfig.logLevel >= level

    fun anyLogEnabled(): Boolean {
        var enabled = false
        for (sdkInstance in SdkInstanceManager.getAllInstances().values) {
            // True if any instance's remote config is enabled; with no instances the result is
            // false.
            enabled = enabled or sdkInstance.configurationProvider.getRemoteConfig().isEnabled
        }
        return enabled
    }

    fun printLog(
        level: Int,
        tag: String,
        subTag: String,
        message: String,
        e: Throwable?
    ) {
        val logMessage = if (subTag.isNotBlank()) {
            "$subTag $message"
        } else {
            message
        }
        // Only the message is checked for blankness, so a subtag never rescues an empty message.
        if (message.isBlank()) {
            return
        }
        // 1 = error, 2 = warning, 3 = info, 4 = debug, 5 = verbose
        when (level) {
            1 -> {
                if (e != null) {
                    LogInstrumentation.e(tag, logMessage, e)
                } else {
                    LogInstrumentation.e(tag, logMessage)
                }
            }

            // Warnings and info drop the throwable, since only level 1 passes it on. Levels
            // outside 1 to 5 print nothing.
            2 -> LogInstrumentation.w(tag, logMessage)
            3 -> LogInstrumentation.i(tag, logMessage)
            4 -> {
                printChunked(Log.DEBUG, tag, logMessage)
            }

            5 -> {
                printChunked(Log.VERBOSE, tag, logMessage)
            }
        }
    }

    // Logcat truncates long entries, so the message is printed in 4000-character parts.
    private fun printChunked(level: Int, tag: String, message: String) {
        var msg = message
        // A 9000-character message prints as 4000, then 4000, then the remaining 1000 characters.
        while (msg.length > 4000) {
            Log.println(level, tag, msg.substring(0, 4000))
            msg = msg.substring(4000)
        }
        Log.println(level, tag, msg)
    }

    private object SerializationErrorMessage : Function0<String> {
        override fun invoke(): String {
            return "Core__LogUtil getSerializedEncodedData():"
        }
    }
}
