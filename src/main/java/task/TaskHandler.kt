/*
 * Funnels every block into one single-thread executor, so blocks run one at a time in submission
 * order; submit, post and queueTask differ only in taking a block or an SdkTask's function.
 */
package task

import app.logging.Logger
import java.util.concurrent.Executors

/** Runs an instance's work in order on one background thread. */
class TaskHandler(private val logger: Logger) {
    private val executor = Executors.newSingleThreadExecutor()

    fun execute(block: () -> Unit) {
        executor.execute {
            try {
                block()
            } catch (t: Throwable) {
                logger.log(1, t) { "Core_TaskHandler execute() : " }
            }
        }
    }

    fun submit(block: () -> Unit) = execute(block)

    fun submit(task: SdkTask) = execute(task.function)

    fun post(task: SdkTask) = execute(task.function)

    fun queueTask(task: SdkTask) = execute(task.function)
}
