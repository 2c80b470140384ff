/*
 * Reads and writes one SDK instance's data: key-value settings in its preferences, and rows such
 * as logs, data points and attributes in its database. Both are reached through the DataAccessor
 * that SharedPrefStorageProvider returns. Rows pass through an EntityMapper to and from
 * ContentValues and cursors, and attribute writes use an update-then-insert step. The companion's
 * accessors return the repository that CoreInstanceProvider caches per instance, along with the
 * compliance, feature, user and change stores built beside it.
 */
package core

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import columns.AttributeColumns
import columns.UserAttributeColumns
import entity.AttributeEntity
import model.DeviceAttribute
import model.SdkStatus
import query.QueryParams
import query.WhereClause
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

    /**
     * Writes one LOGS row per entry. Each entry is encoded to JSON with its kotlinx serializer and
     * then passed through encryptIfEnabled, so the stored text follows the instance's encryption
     * setting. An empty list writes nothing.
     */
    fun saveLogs(logs: List<LogEntry>) {
        for (log in logs) {
            val values = ContentValues()
            values.put("log", encryptIfEnabled(context, sdkInstance, Json.encodeToString(LogEntry.serializer(), log)))
            dataAccessor.databaseAdapter().insert("LOGS", values)
        }
    }

    fun addDataPoint(dataPoint: DataPointEntity) {
        dataAccessor.databaseAdapter().insert("DATAPOINTS", mapper.dataPointToValues(dataPoint))
    }

    /**
     * This is a getter, so every read goes through the current dataAccessor and follows a storage
     * that a migration has replaced.
     */
    private val preferences get() = dataAccessor.preferences()

    private val mapper = EntityMapper(context, sdkInstance)

    /**
     * Returns 0 until a sync time has been saved.
     */
    fun getLastConfigSyncTime(): Long = preferences.getLong("last_config_sync_time", 0)

    fun setLastConfigSyncTime(time: Long) = preferences.putLong("last_config_sync_time", time)

    /** The remote config JSON last received from the backend. */
    fun getRemoteConfig(): String? = preferences.getString("remote_config", null)

    fun setRemoteConfig(config: String) = preferences.putString("remote_config", config)

    /**
     * With no stored value, the instance reads as enabled.
     */
    fun getSdkStatus() = SdkStatus(preferences.getBoolean("sdk_status", true))

    fun setSdkStatus(status: SdkStatus) = preferences.putBoolean("sdk_status", status.isEnabled())

    fun setSdkEnabled(enabled: Boolean) = preferences.putBoolean("sdk_enabled", enabled)

    fun setFenlaVel(enabled: Boolean) = preferences.putBoolean("fenlavel", enabled)

    /** Enabled while the user has opted out of data tracking. */
    fun getFenlaVelStatus() = SdkStatus(preferences.getBoolean("fenlavel_preference", false))

    fun setFenlaVelPreference(enabled: Boolean) = preferences.putBoolean("fenlavel_preference", enabled)

    fun isInstallTracked(): Boolean = preferences.getBoolean("install_tracked", false)

    fun setInstallTracked(tracked: Boolean) = preferences.putBoolean("install_tracked", tracked)

    fun getLastTrackedVersion(): Int = preferences.getInt("last_tracked_version", 0)

    fun setLastTrackedVersion(version: Int) = preferences.putInt("last_tracked_version", version)

    fun getUniqueId(): String? = preferences.getString("unique_id", null)

    fun setUniqueId(uniqueId: String) = preferences.putString("unique_id", uniqueId)

    /** The user's attributes kept in ATTRIBUTE_CACHE. */
    fun getAttributes(): List<AttributeEntity> =
        dataAccessor.databaseAdapter().query("ATTRIBUTE_CACHE", QueryParams(AttributeColumns.all(), null))
            ?.use { c -> generateSequence { if (c.moveToNext()) mapper.toAttributeEntity(c) else null }.toList() } ?: emptyList()

    /**
     * Rows are keyed by name: after the first insert, an attribute named city is updated in place,
     * so ATTRIBUTE_CACHE keeps one row per name.
     */
    fun addOrUpdateAttribute(attribute: AttributeEntity) =
        upsert("ATTRIBUTE_CACHE", "name", attribute.name, mapper.attributeToValues(attribute))

    fun getDeviceAttribute(name: String): DeviceAttribute? =
        query("USERATTRIBUTES", UserAttributeColumns.all(), "attribute_name", name) { mapper.toDeviceAttribute(it) }

    fun addOrUpdateDeviceAttribute(attribute: DeviceAttribute) =
        upsert("USERATTRIBUTES", "attribute_name", attribute.name, mapper.deviceAttributeToValues(attribute))

    /**
     * Reads only the first row where the column equals the value. Returns null when the query
     * gives no cursor or no row; use closes the cursor either way.
     */
    private fun <T> query(table: String, columns: Array<String>, column: String, value: String, map: (Cursor) -> T): T? =
        dataAccessor.databaseAdapter().query(table, QueryParams(columns, WhereClause("$column = ?", arrayOf(value))))
            ?.use { if (it.moveToFirst()) map(it) else null }

    /**
     * Example: the first write for attribute_name theme updates 0 rows and so inserts; later
     * writes update that row. Every row that matches the value is updated.
     */
    private fun upsert(table: String, column: String, value: String, values: ContentValues) {
        val adapter = dataAccessor.databaseAdapter()
        if (adapter.update(table, values, WhereClause("$column = ?", arrayOf(value))) == 0) adapter.insert(table, values)
    }

    /** Clears what was tracked of the user: events, batches, attributes and the unique id. */
    fun clearData() {
        // A null where clause empties each of the four tables. Other tables, such as LOGS and
        // MESSAGES, keep their rows.
        for (table in listOf("DATAPOINTS", "BATCH_DATA", "ATTRIBUTE_CACHE", "USERATTRIBUTES")) {
            dataAccessor.databaseAdapter().delete(table, null)
        }
        preferences.removeKey("unique_id")
    }

    companion object {
        /**
         * Every companion accessor that returns the data store shares this one cached repository
         * per instance.
         */
        fun getDataStore(context: Context, sdkInstance: SdkInstance) = CoreInstanceProvider.getRepository(context, sdkInstance)

        fun getPreferenceHandler(context: Context, sdkInstance: SdkInstance) = getDataStore(context, sdkInstance)

        /**
         * A new ComplianceStore is built on each call, but over the same repository preferences,
         * so every store of an instance sees one user_id.
         */
        fun getComplianceStore(context: Context, sdkInstance: SdkInstance) = ComplianceStore(getDataStore(context, sdkInstance).preferences)

        fun getFeatureStore(context: Context, sdkInstance: SdkInstance) = FeatureStore(context, sdkInstance)

        fun getUserStore(sdkInstance: SdkInstance) = UserStore(sdkInstance)

        fun getChangeStore(sdkInstance: SdkInstance): ChangeStore = CoreInstanceProvider.getChangeStore(sdkInstance)

        /** The instance's meta data lives in the same store as its data. */
        fun getMetaStore(context: Context, sdkInstance: SdkInstance) = getDataStore(context, sdkInstance)
    }
}
