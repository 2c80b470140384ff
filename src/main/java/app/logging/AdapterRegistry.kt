/*
 * Keeps a process-wide set of log adapters and sends each log call to those that accept its level.
 * Because adapters sit in a HashSet, adding an equal adapter twice has no effect.
 */
package app.logging

import logmodel.LogDataEntry

class AdapterRegistry {
    private val adapters = HashSet<LogAdapter>()

    fun addAdapter(logAdapter: LogAdapter) {
        try {
            adapters.add(logAdapter)
        } catch (_: Throwable) {
            // no op
        }
    }

    fun dispatch(
        level: Int,
        e: Throwable?,
        logData: () -> List<LogDataEntry>,
        message: () -> String
    ) {
        try {
            for (adapter in adapters) {
                // The message and logData lambdas run again for every adapter that accepts the
                // level, and not at all when none accepts.
                if (adapter.isLoggable(level)) {
                    adapter.log(
                        level = level,
                        tag = "MoEngage",
                        subTag = "",
                        message = message(),
                        logData = logData(),
                        e = e
                    )
                }
            }
        } catch (_: Throwable) {
            // no op
        }
    }
}
