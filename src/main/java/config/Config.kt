package config

/** An instance's log config: level 1 (error) to 5 (verbose). */
data class LogConfig(val isEnabled: Boolean, val logLevel: Int)

data class InstanceConfig(val isEnabled: Boolean, val isDefaultInstance: Boolean, val timestamp: Long)

/** Holds the instance's config; updateConfig replaces it. */
class InstanceDataProvider(@Volatile var config: InstanceConfig) {
    fun updateConfig(config: InstanceConfig) {
        this.config = config
    }
}

class FenlaVelConfig(val whitelistedEvents: Set<String> = emptySet())

class RemoteConfig(val isEnabled: Boolean = true, val fenlaVelConfig: FenlaVelConfig = FenlaVelConfig())

/** Holds the remote config last received for the instance. */
class ConfigurationProvider {
    @Volatile
    private var remoteConfig = RemoteConfig()

    fun getRemoteConfig(): RemoteConfig = remoteConfig

    fun setRemoteConfig(remoteConfig: RemoteConfig) {
        this.remoteConfig = remoteConfig
    }
}
