package state

/** How the app started: first install or a new version. */
enum class AppStatus {
    INSTALL,
    UPDATE
}

enum class SdkState {
    ENABLED,
    DISABLED
}
