/*
 * Supplies two kinds of key: a 32-character data key kept in the instance's shared-preference
 * storage and reused on later calls, and an AES key kept in the Android Keystore under a
 * caller-chosen alias. Both methods look up an existing key first and create one only when none is
 * found.
 */
package app.storage

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import model.SdkInstance
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import kotlin.random.asKotlinRandom

internal class EncryptionKeyManager {

    /**
     * The value is generated once; a missing or blank value is replaced and written back, so later
     * calls return the same string.
     */
    fun getOrCreateDataKey(context: Context, sdkInstance: SdkInstance): String {
        val sharedPref = SharedPrefStorageProvider.getSharedPrefStorage(context, sdkInstance)
        var dataKey = sharedPref.getString("data_encryption", null)
        if (dataKey.isNullOrBlank()) {
            dataKey = generateRandomString()
            sharedPref.putString(key = "data_encryption", value = dataKey)
        }
        return dataKey
    }

    fun getOrCreateSecretKey(alias: String): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        // A missing alias, or an entry of another type, gives null here and falls through to
        // creating a new key under that alias.
        val secretKeyEntry = keyStore.getEntry(alias, null) as? KeyStore.SecretKeyEntry
        return secretKeyEntry?.secretKey ?: generateAesKey(alias = alias)
    }

    private fun generateAesKey(alias: String): SecretKey {
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES)
        val keyGenParameterSpec = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setUserAuthenticationRequired(false)
            .build()
        keyGenerator.init(keyGenParameterSpec)
        return keyGenerator.generateKey()
    }

    private fun generateRandomString(): String {
        // 32 random code points in the range '0'..'z'
        val random = SecureRandom().asKotlinRandom()
        val charPool: List<Int> = List(32) { random.nextInt(48, 123) }

        val randomString = StringBuffer(32)
        charPool.forEach {
            randomString.appendCodePoint(it)
        }
        return randomString.toString()
    }
}
