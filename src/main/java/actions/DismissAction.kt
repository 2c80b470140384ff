package actions

import app.action.Action
import app.types.ActionType

/** Closes the in-app it is performed on. */
class DismissAction(actionType: ActionType) : Action(actionType)
