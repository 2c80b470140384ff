/*
 * Hands out storage objects per SDK instance: a cached DataAccessor for each identifier, plus
 * fresh SharedStorage wrappers for the common file and for the instance's plain or encrypted
 * preference file. Which file an instance uses follows its encryption flag at the moment the
 * storage is built, which is why MigrationHandler calls removeInstanceStorage once it has moved
 * the data.
 */
package app.storage

import android.content.Context
import model.SdkInstance
import storage.DataAccessor
import app.pref.PrefStateRepository
import storage.KeyValueStore
import database.DatabaseAdapter
import java.util.concurrent.ConcurrentHashMap

/**
 * A Provider for the SharedStorage
 *
 * */

internal object SharedPrefStorageProvider {

    /**
     * Cache of Account Instance storage, keyed by instance identifier
     * */
    private val instanceStorageCache = ConcurrentHashMap<String, DataAccessor>()

    /**
     * Lazily created common storage helper.
     *
     * @see PrefStateRepository
     *
     * */
    private lateinit var commonStorageHelper: PrefStateRepository

    /**
     * Returns a new instance of account storage.
     * */
    private fun createInstanceStorage(context: Context, sdkInstance: SdkInstance): DataAccessor {
        // Both branches share one DatabaseAdapter between dbAdapter and the KeyValueStore; only
        // the preference file differs.
        return if (sdkInstance.sdkConfig.securityConfig.encryptionConfig.isEnabled) {
            val dbAdapter = DatabaseAdapter(context, sdkInstance)
            DataAccessor(
                sharedPrefStorage = createEncryptedStorage(context, sdkInstance),
                dbAdapter = dbAdapter,
                keyValueStore = KeyValueStore(context, dbAdapter, sdkInstance)
            )
        } else {
            val dbAdapter = DatabaseAdapter(context, sdkInstance)
            DataAccessor(
                sharedPrefStorage = createPlainStorage(context, sdkInstance),
                dbAdapter = dbAdapter,
                keyValueStore = KeyValueStore(context, dbAdapter, sdkInstance)
            )
        }
    }


    fun getCommonStorage(context: Context): SharedStorage {
        // A new wrapper is made on each call over the same common preferences file.
        return SharedPreferencesStorage(getCommonSharedPreferences(context))
    }

    fun getCommonStorageHelper(): PrefStateRepository {
        if (!::commonStorageHelper.isInitialized) {
            commonStorageHelper = PrefStateRepository()
        }
        return commonStorageHelper
    }

    fun getInstanceStorage(context: Context, sdkInstance: SdkInstance): DataAccessor {
        // The first lookup takes no lock; it is repeated inside the lock so two threads that both
        // miss create and store only one DataAccessor per identifier.
        var instanceStorage = instanceStorageCache[sdkInstance.instanceMeta.identifier]
        if (instanceStorage == null) {
            synchronized(SharedPrefStorageProvider::class.java) {
                instanceStorage = instanceStorageCache[sdkInstance.instanceMeta.identifier]
                    ?: createInstanceStorage(context, sdkInstance)
                instanceStorageCache[sdkInstance.instanceMeta.identifier] = instanceStorage!!
            }
        }
        return instanceStorage ?: throw IllegalStateException("SharedPrefStorage null.")
    }

    private fun createPlainStorage(context: Context, sdkInstance: SdkInstance): SharedStorage {
        val preferences = getSharedPreferences(context, getSharedPrefName(sdkInstance.instanceMeta))
        return SharedPreferencesStorage(preferences)
    }

    fun createEncryptedStorage(context: Context, sdkInstance: SdkInstance): SharedStorage {
        // The file name and the key both carry the identifier for non-default instances, e.g.
        // identifier abc gives pref_moe_encrypted_abc, while the default instance gives
        // pref_moe_encrypted.
        val name = getEncryptedSharedPrefName(sdkInstance.instanceMeta)
        return EncryptedSharedPreferencesStorage(
            getSharedPrefKey(sdkInstance), getSharedPreferences(
                context,
                name
            )
        )
    }

    fun getSharedPrefStorage(context: Context, sdkInstance: SdkInstance): SharedStorage {
        // Unlike getInstanceStorage nothing is cached here; each call builds a new wrapper on the
        // file picked by the current encryption flag.
        return if (sdkInstance.sdkConfig.securityConfig.encryptionConfig.isEnabled) {
            createEncryptedStorage(context, sdkInstance)
        } else {
            createPlainStorage(context, sdkInstance)
        }
    }

    /**
     * Removes the cached Account Instance storage from the cache
     * */
    fun removeInstanceStorage(context: Context, sdkInstance: SdkInstance) {
        // Taking the same lock as getInstanceStorage keeps a removal from interleaving with its
        // locked check-and-create for that identifier.
        synchronized(SharedPrefStorageProvider::class.java) {
            instanceStorageCache.remove(sdkInstance.instanceMeta.identifier)
        }
    }

}
