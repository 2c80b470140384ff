package app.types

/** The kinds of action an in-app campaign can perform. */
enum class ActionType {
    DISMISS,
    NAVIGATE,
    CUSTOM_ACTION,
    REQUEST_NOTIFICATION_PERMISSION
}
