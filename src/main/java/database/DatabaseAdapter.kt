/*
 * Opens one instance's SQLite file through SQLiteOpenHelper and runs the statements in TABLES on
 * creation, on upgrade and on every open. The query, insert, update and delete methods pass table
 * names, projections and where clauses straight to the readable or writable database. Callers such
 * as the repository build those from QueryParams and WhereClause.
 */
package database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.storage.getDatabaseName
import model.SdkInstance
import query.QueryParams
import query.WhereClause

/** The SQLite database of one SDK instance: the plain or the encrypted file, as its config says. */
class DatabaseAdapter(context: Context, sdkInstance: SdkInstance) :
    SQLiteOpenHelper(context, getDatabaseName(sdkInstance), null, 1) {

    override fun onCreate(db: SQLiteDatabase) = createTables(db)

    /**
     * The version is fixed at 1, so an upgrade only re-runs the CREATE IF NOT EXISTS statements.
     * An existing table keeps its columns, and a column added to a statement here reaches only
     * newly created files.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = createTables(db)

    /** Tables that a part of the SDK adds to [TABLES] later are created in files made before. */
    override fun onOpen(db: SQLiteDatabase) = createTables(db)

    /**
     * Each statement uses IF NOT EXISTS, so running all of them on every open leaves existing
     * tables and rows untouched.
     */
    private fun createTables(db: SQLiteDatabase) {
        for (table in TABLES) db.execSQL(table)
    }

    /**
     * A null where clause returns every row, and with no ordering the row order is up to SQLite.
     * The caller owns the returned cursor and must close it.
     */
    fun query(tableName: String, queryParams: QueryParams): Cursor? =
        readableDatabase.query(
            tableName,
            queryParams.projectionList,
            queryParams.whereClause?.whereClause,
            queryParams.whereClause?.whereArgs,
            null,
            null,
            null
        )

    /**
     * Returns the new row id, or -1 when SQLite rejects the row.
     */
    fun insert(tableName: String, contentValues: ContentValues): Long =
        writableDatabase.insert(tableName, null, contentValues)

    /**
     * Returns how many rows changed; the repository's upsert inserts a new row when this is 0.
     */
    fun update(tableName: String, contentValues: ContentValues, whereClause: WhereClause?): Int =
        writableDatabase.update(tableName, contentValues, whereClause?.whereClause, whereClause?.whereArgs)

    /**
     * A null where clause deletes every row of the table and returns that count.
     */
    fun delete(tableName: String, whereClause: WhereClause?): Int =
        writableDatabase.delete(tableName, whereClause?.whereClause, whereClause?.whereArgs)

    companion object {
        /** The tables of every part of the SDK, in the column order of their column lists. */
        val TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS DATAPOINTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, gtime INTEGER, details TEXT)",
            "CREATE TABLE IF NOT EXISTS BATCH_DATA (_id INTEGER PRIMARY KEY AUTOINCREMENT, batch_data TEXT, retry_count INTEGER DEFAULT 0, retry_reason TEXT)",
            "CREATE TABLE IF NOT EXISTS ATTRIBUTE_CACHE (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT, last_tracked_time INTEGER, datatype TEXT)",
            "CREATE TABLE IF NOT EXISTS USERATTRIBUTES (_id INTEGER PRIMARY KEY AUTOINCREMENT, attribute_name TEXT, attribute_value TEXT)",
            "CREATE TABLE IF NOT EXISTS KEY_VALUE_STORE (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT, timestamp INTEGER)",
            "CREATE TABLE IF NOT EXISTS MESSAGES (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT, gtime INTEGER, msgclicked INTEGER DEFAULT 0, msgttl INTEGER, msg_tag TEXT, campaign_id TEXT)",
            "CREATE TABLE IF NOT EXISTS CAMPAIGNLIST (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_id TEXT, ttl INTEGER)",
            "CREATE TABLE IF NOT EXISTS PUSH_REPOST_CAMPAIGNS (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_id TEXT, campaign_payload TEXT, expiry_time INTEGER)",
            "CREATE TABLE IF NOT EXISTS LOGS (_id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT)",
            "CREATE TABLE IF NOT EXISTS TRIGGERED_CAMPAIGN_PATHS (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_id TEXT, module TEXT, trigger_campaign_path TEXT, primary_event_time INTEGER, campaign_expiry_time INTEGER, time_for_secondary_event INTEGER, job_id INTEGER, last_primary_event TEXT)"
        )
    }
}
