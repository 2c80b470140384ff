/*
 * Persists per-app preference and storage-encryption states in common shared-preference storage,
 * appending the app id to each key; preference state is kept by enum name, encryption state by
 * enum ordinal.
 */
package app.pref

import android.content.Context
import app.storage.SharedPrefStorageProvider
import state.PrefState
import state.StorageEncryptionState

internal class PrefStateRepository {

    fun setPrefState(context: Context, appId: String, prefState: PrefState) {
        SharedPrefStorageProvider.getCommonStorage(context).putString(
            "core_moengage_pref_state$appId",
            prefState.name,
        )
    }

    fun getPrefState(context: Context, appId: String): PrefState? {
        val value = SharedPrefStorageProvider.getCommonStorage(context)
            .getString("core_moengage_pref_state$appId", null)
        // A missing key yields null, while a stored name that matches no constant makes valueOf
        // throw.
        return value?.let { PrefState.valueOf(value) }
    }

    fun setStorageEncryptionState(
        context: Context,
        appId: String,
        storageEncryptionState: StorageEncryptionState,
    ) {
        SharedPrefStorageProvider.getCommonStorage(context).putInt(
            "is_storage_encryption_enabled$appId",
            storageEncryptionState.ordinal,
        )
    }

    fun getStorageEncryptionState(
        context: Context,
        appId: String,
    ): StorageEncryptionState {
        // With no stored value, the ordinal of NON_ENCRYPTED is used, so an app never set reads as
        // not encrypted.
        val enumOrdinal = SharedPrefStorageProvider.getCommonStorage(context).getInt(
            "is_storage_encryption_enabled$appId",
            StorageEncryptionState.NON_ENCRYPTED.ordinal,
        )
        return StorageEncryptionState.values()[enumOrdinal]
    }
}
