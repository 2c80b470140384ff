package app.types

/** How an in-app campaign is rendered: by the SDK's native views or as an HTML page. */
enum class InAppType {
    NATIVE,
    HTML
}

/** Where a nudge is placed on the screen. */
enum class InAppPosition {
    TOP,
    BOTTOM,
    ANY
}

/** The change a campaign state update records. */
enum class StateUpdateType {
    SHOWN
}
