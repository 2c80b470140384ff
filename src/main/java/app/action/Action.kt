/*
 * Base type for every action; toString prints only its action type.
 */
package app.action

import app.types.ActionType

abstract class Action(@JvmField val actionType: ActionType) {
    override fun toString() = "Action(actionType=$actionType)"
}
