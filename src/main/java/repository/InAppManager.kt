package repository

/** Whether in-apps of one instance are turned off (after a display failure, until enableInApps). */
class InAppManager {
    @Volatile
    var isInAppDisabled = false
        private set

    fun setInAppDisabled(disabled: Boolean) {
        isInAppDisabled = disabled
    }
}
