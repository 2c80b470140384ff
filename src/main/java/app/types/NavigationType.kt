package app.types

/** Where a navigation action leads: a screen of the app, or a deep link / URL. */
enum class NavigationType {
    SCREEN,
    DEEP_LINKING
}
