package initconfig

/** The log config the app sets when it starts the SDK: level 1 (error) to 5 (verbose). */
class InitLogConfig(val logLevel: Int = 3, val isEnabled: Boolean = false)
