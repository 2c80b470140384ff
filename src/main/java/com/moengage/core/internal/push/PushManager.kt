package com.moengage.core.internal.push

import android.content.Context
import app.migration.DatabaseMigrationHelper
import database.DatabaseAdapter
import model.SdkInstance

object PushManager {
    /** Migrates the push tables from the plain database to the encrypted one. */
    fun migrateDatabase(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DatabaseAdapter,
        encryptedDbAdapter: DatabaseAdapter
    ) {
        DatabaseMigrationHelper(context, unencryptedSdkInstance, encryptedSdkInstance, unencryptedDbAdapter, encryptedDbAdapter).migrate()
    }
}
