/*
 * Derives per-instance file names and runs delete, clear, encrypt and decrypt steps on them. Each
 * name follows one rule: the default instance uses the bare base name and any other instance
 * appends an underscore and its identifier, while the encryption flag in the instance's config
 * picks between the plain and encrypted name. Encryption uses the data key from
 * EncryptionKeyManager, read or created on each call, with AES-256-GCM through CryptoHelper. The
 * delete and clear helpers log and swallow their failures instead of throwing.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import model.InstanceMeta
import model.SdkInstance
import config.EncryptionConfig
import config.EncryptionSettings
import state.SharedPrefState
import config.SdkConfigBuilder

private val TAG = "Core_StorageUtils"


fun getCommonSharedPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences("pref_moe_common", Context.MODE_PRIVATE)
}

fun getSharedPreferences(context: Context, name: String): SharedPreferences {
    return context.getSharedPreferences(name, Context.MODE_PRIVATE)
}

fun getSharedPrefKey(sdkInstance: SdkInstance): String {
    return if (sdkInstance.instanceMeta.isDefaultInstance) "MoEngageSharedPrefKey" else "MoEngageSharedPrefKey_${sdkInstance.instanceMeta.identifier}"
}

fun getEncryptedSharedPrefName(instanceMeta: InstanceMeta): String {
    return if (instanceMeta.isDefaultInstance) {
        "pref_moe_encrypted"
    } else {
        "pref_moe_encrypted_${instanceMeta.identifier}"
    }
}

/**
 * Example: an instance with identifier abc gets pref_moe_abc and the default instance gets
 * pref_moe; the database names below follow the same pattern.
 */
fun getSharedPrefName(instanceMeta: InstanceMeta): String {
    return if (instanceMeta.isDefaultInstance) {
        "pref_moe"
    } else {
        "pref_moe_${instanceMeta.identifier}"
    }
}

fun getEncryptedDatabaseName(instanceMeta: InstanceMeta): String {
    return if (instanceMeta.isDefaultInstance) {
        "MOEInteractions_Encrypted"
    } else {
        "MOEInteractions_Encrypted_${instanceMeta.identifier}"
    }
}

fun getPlainDatabaseName(instanceMeta: InstanceMeta): String {
    return if (instanceMeta.isDefaultInstance) {
        "MOEInteractions"
    } else {
        "MOEInteractions_${instanceMeta.identifier}"
    }
}

/**
 * The flag is read at call time, so the same instance maps to a different database file after that
 * flag changes.
 */
fun getDatabaseName(sdkInstance: SdkInstance): String {
    return if (sdkInstance.sdkConfig.securityConfig.encryptionConfig.isEnabled) {
        getEncryptedDatabaseName(sdkInstance.instanceMeta)
    } else {
        getPlainDatabaseName(sdkInstance.instanceMeta)
    }
}

fun deleteEncryptedDatabase(context: Context, sdkInstance: SdkInstance) {
    try {
        sdkInstance.logger.log { "$TAG deleteEncryptedDatabase(): deleting encrypted storage" }
        val builder = SdkConfigBuilder(sdkInstance.instanceMeta.identifier)
        builder.setEncryptionConfig(EncryptionConfig(encryptionSettings = EncryptionSettings(isEnabled = true)))
        // The name comes from getEncryptedDatabaseName, so the plain database file is left alone.
        deleteDatabase(context, getEncryptedDatabaseName(SdkInstance(sdkInstance.instanceMeta, builder, sdkInstance.dataSettings).instanceMeta))
        sdkInstance.logger.log { "$TAG deleteEncryptedDatabase(): completed" }
    } catch (t: Throwable) {
        sdkInstance.logger.log(1, t) { "$TAG deleteEncryptedDatabase(): " }
    }
}

fun deleteDatabase(context: Context, databaseName: String) {
    context.deleteDatabase(databaseName)
}

fun getSharedPrefNameForState(instanceMeta: InstanceMeta, sharedPrefState: SharedPrefState): String {
    // Every state other than NON_ENCRYPTED, not only ENCRYPTED_V1, resolves to the encrypted file
    // name.
    return when (sharedPrefState) {
        SharedPrefState.NON_ENCRYPTED -> {
            getSharedPrefName(instanceMeta)
        }
        else -> {
            getEncryptedSharedPrefName(instanceMeta)
        }
    }
}

fun clearEncryptedStorage(context: Context, sdkInstance: SdkInstance) {
    try {
        sdkInstance.logger.log { "$TAG clearEncryptedStorage(): will clear storage" }
        // Both helpers catch their own errors, so a failure deleting the preferences file still
        // lets the database delete run.
        clearEncryptedSharedPreferences(context, sdkInstance)
        deleteEncryptedDatabase(context, sdkInstance)

        sdkInstance.logger.log { "$TAG clearEncryptedStorage(): completed" }
    } catch (t: Throwable) {
        sdkInstance.logger.log(1, t) { "$TAG clearEncryptedStorage(): " }
    }
}

private fun clearEncryptedSharedPreferences(context: Context, sdkInstance: SdkInstance) {
    try {
        sdkInstance.logger.log { "$TAG clearEncryptedSharedPreferences(): clearing shared preferences" }
        val prefName = getEncryptedSharedPrefName(sdkInstance.instanceMeta)
        sdkInstance.logger.log { "$TAG clearEncryptedSharedPreferences(): deleting shared preferences : $prefName" }
        deleteSharedPreferences(context, prefName)
    } catch (t: Throwable) {
        sdkInstance.logger.log(1, t) { "$TAG clearEncryptedSharedPreferences(): " }
    }
}

fun deleteSharedPreferences(context: Context, name: String) {
    context.deleteSharedPreferences(name)
}

fun encryptIfEnabled(context: Context, sdkInstance: SdkInstance, data: String): String {
    // With encryption off the string is returned as given; the flag is read on every call.
    return if (sdkInstance.sdkConfig.securityConfig.encryptionConfig.isEnabled) {
        encryptData(context, sdkInstance, data)
    } else {
        data
    }
}

fun decryptIfEnabled(context: Context, sdkInstance: SdkInstance, data: String): String {
    return if (sdkInstance.sdkConfig.securityConfig.encryptionConfig.isEnabled) {
        decryptData(context, sdkInstance, data)
    } else {
        data
    }
}

fun encryptData(context: Context, sdkInstance: SdkInstance, data: String): String {
    // A key made by generateRandomString has 32 single-byte characters in UTF-8, so toByteArray
    // gives 32 bytes, the 256-bit length AES_256_GCM names.
    val dataKey = EncryptionKeyManager().getOrCreateDataKey(context, sdkInstance).toByteArray()
    // A null result from CryptoHelper is turned into an exception rather than returned, so callers
    // get either ciphertext or a throw.
    return CryptoHelper.encrypt(
        EncryptionAlgorithm.AES_256_GCM,
        dataKey,
        data
    )
        ?: throw NullPointerException()
}

fun decryptData(context: Context, sdkInstance: SdkInstance, data: String): String {
    val dataKey = EncryptionKeyManager().getOrCreateDataKey(context, sdkInstance).toByteArray()
    // As in encryptData, a null result becomes a NullPointerException, so callers never receive
    // null.
    return CryptoHelper.decrypt(
        EncryptionAlgorithm.AES_256_GCM,
        dataKey,
        data
    )
        ?: throw NullPointerException()
}

/**
 * Returns `true` if the device runs API level 23 or higher and encryption
 * is enabled in the instance's config.
 *
 * @param sdkInstance instance whose encryption config is checked
 * @param sdkVersion API level of the device
 * @return A flag indicating whether shared preference should be encrypted.
 */
fun shouldEncryptSharedPreference(
    sdkInstance: SdkInstance,
    sdkVersion: Int = Build.VERSION.SDK_INT
): Boolean {
    // Below API 23 the result is false whatever the config says and nothing is logged; e.g.
    // sdkVersion 22 gives false even with encryption enabled.
    return if (sdkVersion < Build.VERSION_CODES.M) {
        false
    } else {
        val encryptionConfig = sdkInstance.sdkConfig.securityConfig.encryptionConfig
        sdkInstance.logger.log { "$TAG shouldEncryptSharedPreference(): ${encryptionConfig.isEnabled}" }
        encryptionConfig.isEnabled
    }
}
