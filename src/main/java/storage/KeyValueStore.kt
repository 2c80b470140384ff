package storage

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import columns.KeyValueColumns
import database.DatabaseAdapter
import entity.KeyValueEntity
import model.SdkInstance
import query.QueryParams
import query.WhereClause
import utils.TimeUtils

/**
 * Key/value access over KEY_VALUE_STORE. Values are stored as value.toString(), so reads always
 * return strings.
 */
class KeyValueStore(
  private val context: Context,
  private val dbAdapter: DatabaseAdapter,
  private val sdkInstance: SdkInstance
) {

  private val tag = "Core_KeyValueStore"
  private val mapper = EntityMapper(context, sdkInstance)

  /**
   * Insert a key value into the database
   *
   * @param key key to insert
   * @param value value to insert
   */
  private fun insert(key: String, value: Any) {
    try {
      // id -1 makes keyValueToValues omit _id, leaving the row id to the database.
      val contentValues: ContentValues = mapper.keyValueToValues(
        KeyValueEntity(
          id = -1,
          key = key,
          value = value.toString(),
          timestamp = TimeUtils.currentMillis()
        )
      )

      dbAdapter.insert(
        tableName = "KEY_VALUE_STORE",
        contentValues = contentValues
      )
    } catch (t: Throwable) {
      sdkInstance.logger.log(
        1, throwable = t
      ) {
        "$tag insert() : "
      }
    }
  }

  /**
   * Remove a key value from the database
   *
   * @param key key to remove
   */
  fun remove(key: String) {
    // Not wrapped in try, unlike the other methods, so adapter errors reach the caller. Every row
    // with this key is deleted.
    dbAdapter.delete(
      "KEY_VALUE_STORE", whereClause = WhereClause(
        whereClause = "key = ?", whereArgs = arrayOf(key)
      )
    )
  }

  /**
   * Update a key and value to the database
   *
   * @param keyValueEntity entity to update
   */
  private fun update(keyValueEntity: KeyValueEntity) {
    try {
      val contentValues = mapper.keyValueToValues(keyValueEntity)
      // Matches by key rather than id, so every row holding this key is overwritten.
      dbAdapter.update(
        tableName = "KEY_VALUE_STORE",
        contentValues = contentValues,
        whereClause = WhereClause(
          whereClause = "key = ? ",
          whereArgs = arrayOf(keyValueEntity.key)
        )
      )
    } catch (t: Throwable) {
      sdkInstance.logger.log(
        1, throwable = t
      ) {
        "$tag update() : "
      }
    }
  }

  /**
   * Get a key value from the database
   *
   * @param key key to get
   * @return key value entity
   */
  operator fun get(key: String): KeyValueEntity? {
    var cursor: Cursor? = null
    try {
      cursor = dbAdapter.query(
        "KEY_VALUE_STORE", QueryParams(
          projectionList = KeyValueColumns.all(),
          whereClause = WhereClause(
            whereClause = "key = ? ", whereArgs = arrayOf(key)
          )
        )
      )

      // Only the first matching row is returned. null means either no row matched or the query
      // failed.
      if (cursor?.moveToFirst() == true) {
        return mapper.toKeyValue(cursor)
      }
    } catch (t: Throwable) {
      sdkInstance.logger.log(
        1, throwable = t
      ) {
        "$tag get() : "
      }
    } finally {
      cursor?.close()
    }
    return null
  }

  /**
   * Put a key value into the database
   *
   * @param key key to put
   * @param value value to put
   */
  fun put(key: String, value: Any) {
    try {
      // A failed lookup also returns null, so an error inside get leads to an insert rather than
      // an update.
      val keyValueEntity = get(key)
      if (keyValueEntity != null) {
        // Keeps the existing row id and refreshes the timestamp to now.
        update(
          KeyValueEntity(
            id = keyValueEntity.id,
            key = key,
            value = value.toString(),
            timestamp = TimeUtils.currentMillis()
          )
        )
      } else {
        insert(key, value)
      }
    } catch (t: Throwable) {
      sdkInstance.logger.log(
        1, throwable = t
      ) {
        "$tag put() : "
      }
    }
  }

}
