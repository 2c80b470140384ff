package config

/** The SDK-wide settings in-app views read. */
object SdkConfigCache {
    private val config = CachedSdkConfig(isJavaScriptEnabled = true)

    fun getConfig(): CachedSdkConfig = config
}

class CachedSdkConfig(val isJavaScriptEnabled: Boolean)
