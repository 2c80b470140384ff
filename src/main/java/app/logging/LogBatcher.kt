package app.logging

import android.content.Context
import core.CoreInstanceProvider
import logmodel.LogData
import logmodel.LogDataEntry
import logmodel.LogEntry
import model.SdkInstance
import utils.TimeUtils
import utils.ValueHolder
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

/**
 * Collects entries for one SDK instance and hands them to that instance's repository in batches.
 */
class LogBatcher(
    private val context: Context,
    private val sdkInstance: SdkInstance
) {

    private val pendingLogs: MutableList<LogEntry> =
        Collections.synchronizedList(ArrayList<LogEntry>())

    private var pendingCount = 0
    private val lock = Any()
    private val executor = Executors.newSingleThreadExecutor()
    private val queue = LinkedBlockingQueue<List<LogEntry>>()
    private val isFlushing = ValueHolder(false)

    private fun appendLog(level: Int, message: String, logData: List<LogDataEntry>, e: Throwable?) {
        // Appends and the flush they trigger happen together under this lock, so pendingCount
        // stays in step with pendingLogs.
        synchronized(lock) {
            try {
                if (message.isBlank()) return
                // Levels missing from the name map are stored as "verbose".
                val levelStr = LogLevels.levelNameMap()[level] ?: "verbose"
                val now = TimeUtils.currentTimestamp()
                val stackTrace = LogUtil.stackTraceOf(e)
                val data = LogData(message, logData, stackTrace)
                pendingLogs.add(LogEntry(level = levelStr, evaluatedAt = now, data = data))
                pendingCount++
                // Logs are handed on in batches of 30.
                if (pendingCount == 30) flush()
            } catch (_: Throwable) {
                // no op
            }
        }

    }

    fun flush() {
        // The copy is taken before clearing, so the queued batch is unaffected by later appends.
        // Both happen under the append lock, so no entry lands between them. With nothing pending,
        // an empty batch is queued.
        val batch: ArrayList<LogEntry>
        synchronized(lock) {
            batch = ArrayList(pendingLogs)
            pendingCount = 0
            pendingLogs.clear()
        }

        queue.put(batch)
        // A drain is started only when none is running. A running drain picks up batches queued
        // while it loops.
        if (!isFlushing.get()) {
            scheduleDrain()
        }
    }

    private fun scheduleDrain() {
        try {
            sdkInstance.taskHandler.execute {
                drainQueue(this)
            }
        } catch (_: Throwable) {
            // no op
        }
    }

    private fun drainQueue(batcher: LogBatcher) {
        try {
            batcher.isFlushing.set(true)
            while (!batcher.queue.isEmpty()) {
                // poll can return null if another drain empties the queue between the check and
                // the poll.
                val batch = batcher.queue.poll() ?: break
                CoreInstanceProvider.getRepository(batcher.context, batcher.sdkInstance)
                    .saveLogs(batch)
            }
        } catch (_: Throwable) {
            // no op
        }
        // This is reset outside the try, so a failed save does not leave the flag stuck at true.
        batcher.isFlushing.set(false)
        // A batch queued after the loop found the queue empty, while the flag was still set, gets its drain here.
        if (!batcher.queue.isEmpty()) batcher.scheduleDrain()
    }

    fun submitLog(level: Int, message: String, logData: List<LogDataEntry>, e: Throwable?) {
        // Returns at once. Appends run in submission order on the single executor thread.
        executor.submit(Runnable {
            appendLog(level, message, logData, e)
        })
    }
}
