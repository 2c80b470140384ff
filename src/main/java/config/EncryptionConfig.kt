/*
 * Wraps the encryption on/off flag; isEnabled reads it from the settings.
 */
package config

class EncryptionSettings(val isEnabled: Boolean)

class EncryptionConfig(val encryptionSettings: EncryptionSettings) {
    val isEnabled: Boolean
        get() = encryptionSettings.isEnabled
}
