package app.storage

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM encryption of text: the result is Base64 of the 12-byte IV followed by the cipher text
 * and its 128-bit tag. Null when the key or the data does not fit.
 */
object CryptoHelper {
    private const val IV_SIZE = 12

    fun encrypt(algorithm: EncryptionAlgorithm, key: ByteArray, data: String): String? =
        encrypt(algorithm, SecretKeySpec(key, "AES"), data)

    fun decrypt(algorithm: EncryptionAlgorithm, key: ByteArray, data: String): String? =
        decrypt(algorithm, SecretKeySpec(key, "AES"), data)

    fun encrypt(algorithm: EncryptionAlgorithm, key: SecretKey, data: String): String? = try {
        // The cipher draws a fresh IV itself; keystore keys accept no IV from the caller.
        val cipher = Cipher.getInstance(algorithm.transformation)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        Base64.encodeToString(cipher.iv + cipher.doFinal(data.toByteArray()), Base64.NO_WRAP)
    } catch (_: Exception) {
        null
    }

    fun decrypt(algorithm: EncryptionAlgorithm, key: SecretKey, data: String): String? = try {
        val bytes = Base64.decode(data, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(algorithm.transformation)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, IV_SIZE))
        String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    } catch (_: Exception) {
        null
    }
}
