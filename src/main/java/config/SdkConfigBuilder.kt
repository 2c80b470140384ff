/*
 * Collects an instance's encryption, storage and log settings through chainable setters and builds
 * an SdkConfig that wraps the encryption config in a SecurityConfig.
 */
package config

import initconfig.InitLogConfig

class SdkConfigBuilder(private val appId: String) {
    /**
     * Encryption stays off unless setEncryptionConfig is called before build.
     */
    private var encryptionConfig = EncryptionConfig(EncryptionSettings(isEnabled = false))
    private var storageSettings = StorageSettings()
    private var logConfig = InitLogConfig()

    fun setEncryptionConfig(encryptionConfig: EncryptionConfig) = apply { this.encryptionConfig = encryptionConfig }

    fun setStorageSettings(storageSettings: StorageSettings) = apply { this.storageSettings = storageSettings }

    fun setLogConfig(logConfig: InitLogConfig) = apply { this.logConfig = logConfig }

    /**
     * Each call builds a new SdkConfig that shares the current settings objects.
     */
    fun build() = SdkConfig(appId, SecurityConfig(encryptionConfig), storageSettings, logConfig)
}

class SdkConfig(
    val appId: String,
    val securityConfig: SecurityConfig,
    val storageSettings: StorageSettings,
    val logConfig: InitLogConfig
)

class SecurityConfig(val encryptionConfig: EncryptionConfig)

/** Storage settings handed from one instance's config to another's. */
class StorageSettings
