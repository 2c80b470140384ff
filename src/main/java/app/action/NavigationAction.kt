package app.action

import app.types.ActionType
import app.types.NavigationType

/**
 * Defines a navigation action associated with an InApp trigger event
 */
class NavigationAction(action: ActionType, @JvmField val navigationType: NavigationType, @JvmField val navigationUrl: String, @JvmField val keyValuePairs: Map<String, Any>?) : Action(action) {
    /**
     * Quoting navigationUrl makes an empty URL or stray spaces visible in logs.
     */
    override fun toString() = "NavigationAction(navigationType=$navigationType, navigationUrl='$navigationUrl', keyValuePairs=$keyValuePairs)"
}
