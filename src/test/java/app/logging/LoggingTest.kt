/*
 * Follows logging from calls to storage and output. Logger calls on an instance are batched into
 * its LOGS table, long messages are split for logcat, and traces are emptied for unknown-host
 * failures. Each adapter's isLoggable is checked against its level, its config and the global
 * environment switches. savedLogs reads the log column from the instance storage, and the tests
 * poll or sleep rather than expecting rows at once.
 */
package app.logging

import app.storage.SharedPrefStorageProvider
import config.LogConfig
import core.SdkInitialiser
import environment.LogEnvironment
import initconfig.InitLogConfig
import model.SdkInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import query.QueryParams
import java.io.IOException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class LoggingTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads each row's log column in cursor order. use closes the cursor even if reading throws,
     * and generateSequence stops at the first moveToNext that returns false.
     */
    private fun savedLogs(instance: SdkInstance): List<String> {
        val cursor = SharedPrefStorageProvider.getInstanceStorage(app, instance).databaseAdapter()
            .query("LOGS", QueryParams(arrayOf("log"), null))!!
        return cursor.use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
    }

    private fun waitFor(condition: () -> Boolean): Boolean {
        // Tries up to 100 times with 20 ms between tries, about two seconds, then checks once more
        // so a condition met during the last sleep still counts.
        repeat(100) { if (condition()) return true; Thread.sleep(20) }
        return condition()
    }

    @Test
    fun loggerCallsReachTheBatcherAndThirtyMakeOneSavedBatch() {
        val instance = SdkInitialiser.initialise(app, "LOGS", false, InitLogConfig(logLevel = 5, isEnabled = true))
        // 29 entries stay below the batch of 30, so nothing should be saved after the pause; the
        // 30th completes the batch.
        repeat(29) { i -> instance.logger.log { "entry $i" } }
        Thread.sleep(300)
        assertEquals(0, savedLogs(instance).size)
        // the 30th comes through the shared registry's ContextLogAdapter
        Logger.dispatch(3) { "entry 29" }
        assertTrue(waitFor { savedLogs(instance).size == 30 })
        assertTrue(savedLogs(instance).last().contains("\"message\":\"entry 29\""))
    }

    @Test
    fun longMessagesPrintInPartsOf4000() {
        ShadowLog.clear()
        // 9000 characters are printed in parts of at most 4000: 4000, 4000 and the remaining 1000.
        LogUtil.printLog(4, "Chunks", "", "x".repeat(9000), null)
        assertEquals(listOf(4000, 4000, 1000), ShadowLog.getLogsForTag("Chunks").map { it.msg.length })
    }

    @Test
    fun unknownHostAnywhereInTheCauseChainGivesAnEmptyTrace() {
        // An UnknownHostException two causes deep still empties the trace, other causes keep their
        // message in it, and a null throwable gives an empty string.
        assertEquals("", LogUtil.stackTraceOf(RuntimeException(IOException(UnknownHostException("host")))))
        assertTrue(LogUtil.stackTraceOf(RuntimeException(IOException("disk"))).contains("disk"))
        assertEquals("", LogUtil.stackTraceOf(null))
    }

    @Test
    fun adaptersGateOnLevelAndConfig() {
        // Level 3 admits 3 but not 4, and a disabled config denies everything unless the
        // debug-build flag is on. Turning the global logging switch off overrides that and
        // silences the logcat adapter too. Both flags are set back at the end.
        val config = ConfigLogAdapter(InitLogConfig(logLevel = 3, isEnabled = true))
        assertTrue(config.isLoggable(3))
        assertFalse(config.isLoggable(4))
        val disabled = ConfigLogAdapter(InitLogConfig(logLevel = 5, isEnabled = false))
        assertFalse(disabled.isLoggable(1))
        LogEnvironment.isDebugBuild = true
        assertTrue(disabled.isLoggable(1))
        LogEnvironment.isLoggingEnabled = false
        assertFalse(disabled.isLoggable(1))
        assertFalse(LogcatAdapter().isLoggable(1))
        LogEnvironment.isLoggingEnabled = true
        LogEnvironment.isDebugBuild = false

        val instance = SdkInitialiser.initialise(app, "GATE", false)
        // For SdkLogAdapter, the instance's own log config at level 2 decides.
        instance.meta.logConfig = LogConfig(isEnabled = true, logLevel = 2)
        assertTrue(SdkLogAdapter(app, instance).isLoggable(2))
        assertFalse(SdkLogAdapter(app, instance).isLoggable(3))
    }
}
