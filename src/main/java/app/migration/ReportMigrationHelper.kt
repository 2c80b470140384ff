package app.migration

import android.content.ContentValues
import android.content.Context
import app.storage.decryptIfEnabled
import app.storage.encryptIfEnabled
import database.DatabaseAdapter
import model.SdkInstance
import storage.migrateTable

/** Migrates the saved log reports (LOGS). */
object ReportMigrationHelper {
    fun migrate(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DatabaseAdapter,
        encryptedDbAdapter: DatabaseAdapter
    ) {
        migrateTable("LOGS", arrayOf("_id", "log"), unencryptedDbAdapter, encryptedDbAdapter, encryptedSdkInstance) {
            val log = decryptIfEnabled(context, unencryptedSdkInstance, it.getString(1))
            ContentValues().apply { put("log", encryptIfEnabled(context, encryptedSdkInstance, log)) }
        }
    }
}
