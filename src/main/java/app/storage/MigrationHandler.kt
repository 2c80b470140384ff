/*
 * Moves an instance's stored data from the layout named by a SharedPrefState into the layout its
 * current config asks for. migrate runs the shared-preference copy first, then the database copy,
 * then drops the cached instance storage so the next lookup builds storage for the new layout.
 * Each step catches and logs its own failures, so a failed preference copy does not stop the
 * database step. Preference writes go to storage chosen from the current encryption flag of
 * sdkInstance.
 */
package app.storage

import config.EncryptionConfig
import config.EncryptionSettings
import android.content.Context
import android.content.SharedPreferences
import model.SdkInstance
import com.moengage.core.internal.push.PushManager
import app.migration.ReportMigrationHelper
import app.migration.AppMigrationHelper
import state.SharedPrefState
import storage.DatabaseMigrationHelper
import app.migration.ActivityMigrationHelper
import app.migration.UserMigrationHelper
import app.migration.EventMigrationHelper
import config.SdkConfigBuilder
import database.DatabaseAdapter

internal class MigrationHandler(private val context: Context, private val sdkInstance: SdkInstance) {

    private val logTag = "Core_MigrationHandler"

    /**
     * Only NON_ENCRYPTED and ENCRYPTED_V1 map to a source to read; every other state yields null,
     * which makes migrateSharedPreference stop without changes.
     */
    fun getCurrentSharedPreference(currentState: SharedPrefState): SharedPreferences? {
        sdkInstance.logger.log { "$logTag getCurrentSharedPreference(): currentState = $currentState" }
        return when (currentState) {
            SharedPrefState.NON_ENCRYPTED -> {
                getSharedPreferences(context, getSharedPrefName(sdkInstance.instanceMeta))
            }
            SharedPrefState.ENCRYPTED_V1 -> {
                EncryptedSharedPrefsFactory.create(context, sdkInstance.instanceMeta)
            }
            else -> {
                sdkInstance.logger.log { "$logTag getCurrentSharedPreference(): already on latest version" }
                return null
            }
        }
    }

    fun migrate(sharedPrefState: SharedPrefState) {
        sdkInstance.logger.log { "$logTag migrate() : migration started" }
        migrateSharedPreference(sharedPrefState)
        migrateDatabase()
        // Removing the cached DataAccessor after both copies means the next getInstanceStorage
        // call builds storage from the current config instead of reusing one opened on the old
        // layout.
        SharedPrefStorageProvider.removeInstanceStorage(context, sdkInstance)
        sdkInstance.logger.log { "$logTag migrate() : migration completed" }
    }

    fun migrateSharedPreference(currentState: SharedPrefState) {
        try {
            sdkInstance.logger.log { "$logTag migrateSharedPreference() : " }
            // Plain data staying plain needs no copy; every other pairing, including ENCRYPTED_V1
            // to encrypted, goes on to copy the entries.
            if (currentState == SharedPrefState.NON_ENCRYPTED && !shouldEncryptSharedPreference(sdkInstance)) {
                sdkInstance.logger.log { "$logTag migrateSharedPreference(): non-encrypted to non-encrypted migration not required" }
                return
            }
            val currentPreference = getCurrentSharedPreference(currentState) ?: run {
                sdkInstance.logger.log { "$logTag migrateSharedPreference(): failed to fetch current shared pref" }
                return
            }

            // storage to write
            val newStorage = SharedPrefStorageProvider.getSharedPrefStorage(context, sdkInstance)
            // The entries are taken into allPref before the source file is cleared below, and the
            // loop writes from allPref.
            val allPref = currentPreference.all
            // clear all the shared preferences
            getSharedPreferences(
                context,
                getSharedPrefNameForState(sdkInstance.instanceMeta, currentState)
            ).edit().clear().commit()

            for (pref in allPref.entries) {
                val key = pref.key
                // Only these six value types are copied; any other type falls through the when and
                // is dropped, and an empty set is skipped as well.
                when (val value = pref.value) {
                    is String -> newStorage.putString(key, value)
                    is Set<*> -> {
                        if (value.isNotEmpty())
                            newStorage.putStringSet(key, value as Set<String>)
                    }
                    is Int -> newStorage.putInt(key, value)
                    is Long -> newStorage.putLong(key, value)
                    is Float -> newStorage.putFloat(key, value)
                    is Boolean -> newStorage.putBoolean(key, value)
                }
            }
            sdkInstance.logger.log { "$logTag migrateSharedPreference() : Shared preference migration completed" }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag migrateSharedPreference():" }
        }
    }

    private fun migrateDatabase() {
        try {
            sdkInstance.logger.log { "$logTag migrateDatabase() : will migrate Database" }
            // The temporary instance keeps the identifier and storage settings but has encryption
            // turned off, so the plain database name derived from it is the file deleted below.
            val configBuilder = SdkConfigBuilder(sdkInstance.instanceMeta.identifier)
            configBuilder.setEncryptionConfig(EncryptionConfig(EncryptionSettings(isEnabled = false)))
            configBuilder.setStorageSettings(sdkInstance.sdkConfig.storageSettings)
            val tempInstance = SdkInstance(sdkInstance.instanceMeta, configBuilder, sdkInstance.dataSettings)

            val tempAdapter = DatabaseAdapter(context, tempInstance)
            val currentAdapter = DatabaseAdapter(context, sdkInstance)
            try {
                runDatabaseMigrators(context, tempInstance, sdkInstance, tempAdapter, currentAdapter)
            } finally {
                // Both adapters are closed, also when a migrator throws, before the plain file is
                // deleted. Any exception skips the delete and leaves the plain database in place.
                tempAdapter.close()
                currentAdapter.close()
            }
            deleteDatabase(context, getPlainDatabaseName(tempInstance.instanceMeta))
            sdkInstance.logger.log { "$logTag migrateDatabase() : Database migration completed" }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$logTag migrateDatabase():" }
        }
    }

    /**
     * Runs the helpers in this fixed order, each given the same two instances and adapters; a
     * throw from one skips every helper after it.
     */
    private fun runDatabaseMigrators(
        context: Context,
        tempInstance: SdkInstance,
        currentInstance: SdkInstance,
        tempAdapter: DatabaseAdapter,
        currentAdapter: DatabaseAdapter
    ) {
        DatabaseMigrationHelper(context, tempInstance, currentInstance, tempAdapter, currentAdapter).migrate()
        AppMigrationHelper.migrate(context, tempInstance, currentInstance, tempAdapter, currentAdapter)
        ActivityMigrationHelper.migrate(context, tempInstance, currentInstance, tempAdapter, currentAdapter)
        UserMigrationHelper.migrate(context, tempInstance, currentInstance, tempAdapter, currentAdapter)
        PushManager.migrateDatabase(context, tempInstance, currentInstance, tempAdapter, currentAdapter)
        EventMigrationHelper.migrate(context, tempInstance, currentInstance, tempAdapter, currentAdapter)
        ReportMigrationHelper.migrate(context, tempInstance, currentInstance, tempAdapter, currentAdapter)
    }
}
