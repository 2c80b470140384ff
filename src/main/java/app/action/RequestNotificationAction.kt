package app.action

import app.types.ActionType

/**
 * Defines a request notification action associated with an InApp trigger event
 */
class RequestNotificationAction(action: ActionType, private val requestCount: Int) : Action(action) {
    /**
     * requestCount is private, so this string is its only exposure here.
     */
    override fun toString() = "RequestNotificationAction(requestCount=$requestCount)"
}
