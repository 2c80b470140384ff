package app.storage

import android.content.SharedPreferences
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.SecretKey

/**
 * Preferences whose values are stored encrypted (AES-256-GCM) with the keystore key named
 * [keyName]; keys stay plain. Every value is kept as the encrypted text of its string form.
 */
class EncryptedSharedPreferencesStorage(keyName: String, private val preferences: SharedPreferences) : SharedStorage {
    private val secretKey by lazy { secretKeys.getOrPut(keyName) { EncryptionKeyManager().getOrCreateSecretKey(keyName) } }

    private fun encrypt(value: String) = CryptoHelper.encrypt(EncryptionAlgorithm.AES_256_GCM, secretKey, value)
        ?: throw IllegalStateException("encryption failed")

    private fun read(key: String): String? =
        preferences.getString(key, null)?.let { CryptoHelper.decrypt(EncryptionAlgorithm.AES_256_GCM, secretKey, it) }

    private fun write(key: String, value: Any) = preferences.edit().putString(key, encrypt(value.toString())).apply()

    override fun getString(key: String, defaultValue: String?): String? = read(key) ?: defaultValue

    override fun getInt(key: String, defaultValue: Int): Int = read(key)?.toIntOrNull() ?: defaultValue

    override fun getLong(key: String, defaultValue: Long): Long = read(key)?.toLongOrNull() ?: defaultValue

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean = read(key)?.toBooleanStrictOrNull() ?: defaultValue

    override fun removeKey(key: String) = preferences.edit().remove(key).apply()

    override fun putString(key: String, value: String) = write(key, value)

    override fun putStringSet(key: String, value: Set<String>) =
        preferences.edit().putStringSet(key, value.map { encrypt(it) }.toSet()).apply()

    override fun putInt(key: String, value: Int) = write(key, value)

    override fun putLong(key: String, value: Long) = write(key, value)

    override fun putFloat(key: String, value: Float) = write(key, value)

    override fun putBoolean(key: String, value: Boolean) = write(key, value)

    private companion object {
        /** A keystore key never changes under its name, so each is looked up once per process, not per storage. */
        val secretKeys = ConcurrentHashMap<String, SecretKey>()
    }
}
