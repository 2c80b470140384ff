/*
 * Logging has two dispatch paths. A per-tag instance sends to its own synchronized,
 * insertion-ordered adapter set, while the companion routes through a shared AdapterRegistry
 * preloaded with a logcat adapter. All entry points reduce to dispatch, and messages and data are
 * lambdas, so their text is built only when an adapter accepts the level.
 */
package app.logging

import logmodel.LogDataEntry
import java.util.Collections

class Logger private constructor(
    private val tag: String,
    private val subTag: String,
    private val adapters: Set<LogAdapter>
) {
    /**
     * Copies the constructor set into a new synchronized LinkedHashSet. Adapters therefore run in
     * insertion order, and later additions do not change the caller's set.
     */
    private val synchronizedAdapters: MutableSet<LogAdapter> =
        Collections.synchronizedSet(LinkedHashSet<LogAdapter>()).apply {
            addAll(adapters)
        }

    fun addAdapter(adapter: LogAdapter) {
        try {
            synchronizedAdapters.add(adapter)
        } catch (_: Throwable) {
            // no op
        }
    }

    fun log(priority: Int = 5, throwable: Throwable? = null, message: () -> String) {
        dispatch(priority, e = throwable, message = message)
    }

    fun print(level: Int = 5, e: Throwable? = null, message: () -> String) = dispatch(level, e, message = message)

    // The default level 5 is printed as verbose.
    fun dispatch(
        level: Int = 5,
        e: Throwable? = null,
        logData: () -> List<LogDataEntry> = { emptyList() },
        message: () -> String
    ) {
        try {
            // Iterating a synchronized set requires holding its monitor; without it, a concurrent
            // addAdapter could break the loop midway.
            synchronized(synchronizedAdapters) {
                for (adapter in synchronizedAdapters) {
                    if (adapter.isLoggable(level)) {
                        adapter.log(
                            level = level,
                            tag = tag,
                            subTag = subTag,
                            message = message(),
                            logData = logData(),
                            e = e
                        )
                    }
                }
            }
        } catch (_: Throwable) {
            // no op
        }
    }

    fun logWithLevel(level: Int, message: () -> String) {
        dispatch(level, message = message)
    }

    fun logDefault(message: () -> String) {
        dispatch(message = message)
    }

    companion object {
        /**
         * Created once with the companion, so every companion call shares this registry and its
         * logcat adapter.
         */
        private val adapterRegistry = AdapterRegistry().apply {
            addAdapter(LogcatAdapter())
        }

        fun addAdapter(logAdapter: LogAdapter) {
            adapterRegistry.addAdapter(logAdapter)
        }

        fun print(level: Int = 5, e: Throwable? = null, message: () -> String) = dispatch(level, e, message = message)

        @JvmStatic
        fun logThrowable(level: Int, throwable: Throwable?, message: () -> String) {
            dispatch(level, e = throwable, message = message)
        }

        fun dispatch(
            level: Int = 5,
            e: Throwable? = null,
            logData: () -> List<LogDataEntry> = { emptyList() },
            message: () -> String
        ) {
            adapterRegistry.dispatch(level, e = e, logData = logData, message = message)
        }

        @JvmStatic
        fun logLevel(level: Int, message: () -> String) {
            dispatch(level, message = message)
        }

        fun logDefault(message: () -> String) {
            dispatch(message = message)
        }

        /**
         * Each call builds a separate Logger, and adapters added to it later do not reach the
         * global registry.
         */
        fun createLogger(
            tag: String,
            subTag: String,
            adapters: Set<LogAdapter>
        ): Logger {
            return Logger(tag = tag, subTag = subTag, adapters = adapters)
        }
    }
}
