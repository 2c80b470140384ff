package environment

/**
 * The switches of the environment the SDK runs in: debug builds print to logcat, release builds
 * only when release logging is switched on; the level switch turns printing off altogether.
 */
object LogEnvironment {
    @Volatile
    var isDebugBuild = false

    @Volatile
    var isReleaseLoggingEnabled = false

    @Volatile
    var isLoggingEnabled = true

    fun isDebugLoggable() = isDebugBuild

    fun isReleaseLoggable() = isReleaseLoggingEnabled

    fun isLevelLoggable() = isLoggingEnabled
}
