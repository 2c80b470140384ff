package app.inapp.internal

import payload.InAppPayload
import java.util.concurrent.ScheduledFuture

/**
 * This class holds the information delayed in-app task
 * and it's schedule
 */
internal data class DelayedInAppData(
    /**
     * The payload on which the action should performed
     */
    val payload: InAppPayload,
    /**
     * The schedule of this delayed task
     */
    val scheduledFuture: ScheduledFuture<*>
)
