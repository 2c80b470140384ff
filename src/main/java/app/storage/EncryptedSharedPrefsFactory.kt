package app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import model.InstanceMeta

/** The older encrypted preferences (ENCRYPTED_V1), through androidx security-crypto. */
object EncryptedSharedPrefsFactory {
    fun create(context: Context, instanceMeta: InstanceMeta): SharedPreferences =
        EncryptedSharedPreferences.create(
            context,
            getEncryptedSharedPrefName(instanceMeta),
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
}
