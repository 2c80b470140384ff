package storage

import android.content.ContentValues
import android.database.Cursor
import database.DatabaseAdapter
import model.SdkInstance
import query.QueryParams

/**
 * Copies every row of [tableName] from the plain database into the encrypted one, mapping each row
 * with [toValues]. A failure ends this table's copy and is logged.
 */
fun migrateTable(
    tableName: String,
    columns: Array<String>,
    unencryptedDbAdapter: DatabaseAdapter,
    encryptedDbAdapter: DatabaseAdapter,
    encryptedSdkInstance: SdkInstance,
    toValues: (Cursor) -> ContentValues
) {
    var cursor: Cursor? = null
    try {
        cursor = unencryptedDbAdapter.query(tableName, QueryParams(columns, null))
        if (cursor?.moveToFirst() == true) {
            do {
                encryptedDbAdapter.insert(tableName, toValues(cursor))
            } while (cursor.moveToNext())
        }
        encryptedSdkInstance.logger.log { "Core_TableMigration migrateTable() : $tableName migrated" }
    } catch (t: Throwable) {
        encryptedSdkInstance.logger.log(1, t) { "Core_TableMigration migrateTable() : $tableName" }
    } finally {
        cursor?.close()
    }
}
