package app.action

import app.types.ActionType

/**
 * Defines a custom action associated with an InApp trigger event
 */
class CustomAction(action: ActionType, @JvmField val keyValuePairs: Map<String, Any>?) : Action(action) {
    /**
     * keyValuePairs may be null, and the action type is left out.
     */
    override fun toString() = "CustomAction(keyValuePairs=$keyValuePairs)"
}
