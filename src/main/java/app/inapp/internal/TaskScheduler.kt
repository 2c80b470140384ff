package app.inapp.internal

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object TaskScheduler {

    /**
     * One thread runs every task in turn, so a slow task delays those due after it.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    // Runs the task once after the given delay in seconds.
    fun schedule(delay : Long, runnable : Runnable) : ScheduledFuture<*> {
        return executor.schedule(runnable, delay, TimeUnit.SECONDS)
    }
}
