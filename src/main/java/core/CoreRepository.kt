package core

import android.content.ContentValues
import android.content.Context
import app.storage.SharedPrefStorageProvider
import app.storage.encryptIfEnabled
import kotlinx.serialization.json.Json
import logmodel.LogEntry
import model.SdkInstance
import entity.DataPointEntity
import storage.DataAccessor
import storage.EntityMapper

/** The data store of one SDK instance, over its preferences and database. */
class CoreRepository internal constructor(private val context: Context, private val sdkInstance: SdkInstance) {

    /** Looked up on each use: a migration replaces the instance's storage. */
    val dataAccessor: DataAccessor
        get() = SharedPrefStorageProvider.getInstanceStorage(context, sdkInstance)

    fun saveLogs(logs: List<LogEntry>) {
        for (log in logs) {
            val values = ContentValues()
            values.put("log", encryptIfEnabled(context, sdkInstance, Json.encodeToString(LogEntry.serializer(), log)))
            dataAccessor.databaseAdapter().insert("LOGS", values)
        }
    }

    fun addDataPoint(dataPoint: DataPointEntity) {
        dataAccessor.databaseAdapter().insert("DATAPOINTS", EntityMapper(context, sdkInstance).dataPointToValues(dataPoint))
    }

    companion object {
        fun getDataStore(context: Context, sdkInstance: SdkInstance) = CoreInstanceProvider.getRepository(context, sdkInstance)

        /** The instance's meta data lives in the same store as its data. */
        fun getMetaStore(context: Context, sdkInstance: SdkInstance) = getDataStore(context, sdkInstance)
    }
}
