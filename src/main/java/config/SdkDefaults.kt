package config

/** SDK-wide settings: the backend's base URL (the sdk_base_url setting, read at the start). */
object SdkDefaults {
    @Volatile
    var baseUrl: String = ""

    /** Payload encryption is off unless a request turns it on. */
    fun isEncryptionEnabled(): Boolean = false
}
