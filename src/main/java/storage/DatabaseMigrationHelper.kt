/*
 * Copies every row of five tables from an unencrypted database into an encrypted one. migrate()
 * runs five copy methods in a fixed order. Each method queries all columns of its table with no
 * filter and reads each row through a mapper built on the unencrypted SdkInstance. It then inserts
 * the row through a mapper built on the encrypted SdkInstance. Each method catches and logs its
 * own Throwable, so a failure ends only that table's copy and the later tables still run. All
 * messages go to the encrypted instance's logger.
 */
package storage

import android.content.Context
import android.database.Cursor
import columns.AttributeColumns
import columns.BatchColumns
import columns.DataPointColumns
import columns.KeyValueColumns
import columns.UserAttributeColumns
import database.DatabaseAdapter
import entity.AttributeEntity
import entity.BatchEntity
import entity.DataPointEntity
import entity.KeyValueEntity
import model.DeviceAttribute
import model.SdkInstance
import query.QueryParams

class DatabaseMigrationHelper(
  context: Context,
  unencryptedSdkInstance: SdkInstance,
  private val encryptedSdkInstance: SdkInstance,
  private val unencryptedDbAdapter: DatabaseAdapter,
  private val encryptedDbAdapter: DatabaseAdapter,
) {

  private val tag = "Core_DatabaseMigrationHelper"
  /**
   * Reading mapper, so decryptIfEnabled runs with the unencrypted instance's settings.
   */
  private val unencryptedMapper = EntityMapper(context, unencryptedSdkInstance)
  /**
   * Writing mapper, so encryptIfEnabled runs with the encrypted instance's settings.
   */
  private val encryptedMapper = EntityMapper(context, encryptedSdkInstance)

  /**
   * Nothing here deletes source rows or empties target tables first, so a second call inserts
   * every source row again and the target table's constraints decide the outcome.
   */
  fun migrate() {
    migrateAttributeCacheTable()
    migrateKeyStoreTable()
    migrateDataPointsTable()
    migrateBatchDataTable()
    migrateDeviceAttributesTable()
  }

  /**
   * Attribute rows are read without their position-0 column and written without _id, so the target
   * assigns its own row ids.
   */
  private fun migrateAttributeCacheTable() {
    var cursor: Cursor? = null
    try {
      encryptedSdkInstance.logger.log { "$tag migrateAttributeCacheTable() : will migrate data" }
      cursor = unencryptedDbAdapter.query(
        tableName = "ATTRIBUTE_CACHE",
        queryParams = QueryParams(
          projectionList = AttributeColumns.all(),
          whereClause = null,
        )
      )

      // The safe call yields null when query returns null, and moveToFirst() is false for an empty
      // table; either way the loop is skipped and only the completion message is logged.
      if (cursor?.moveToFirst() == true) {
        do {
          val attributeEntity: AttributeEntity = unencryptedMapper.toAttributeEntity(cursor)
          // If mapping or insert throws, the do-while stops at that row and no later rows are
          // copied; the catch below logs the throwable.
          encryptedDbAdapter.insert(
            "ATTRIBUTE_CACHE", encryptedMapper.attributeToValues(attributeEntity)
          )
        } while (cursor.moveToNext())
      }
      encryptedSdkInstance.logger.log { "$tag migrateAttributeCacheTable() : migration completed" }
    } catch (t: Throwable) {
      encryptedSdkInstance.logger.log(
        1, throwable = t
      ) {
        "$tag migrateAttributeCacheTable() : "
      }
    } finally {
      // finally runs after success or failure; the cursor is still null if query itself threw,
      // hence the safe call.
      encryptedSdkInstance.logger.log { "$tag migrateAttributeCacheTable() : Closing cursor" }
      cursor?.close()
    }
  }

  /**
   * Key-value rows keep their source _id, because toKeyValue reads position 0 and keyValueToValues
   * writes it unless it equals -1.
   */
  private fun migrateKeyStoreTable() {
    var cursor: Cursor? = null
    try {
      encryptedSdkInstance.logger.log { "$tag migrateKeyStoreTable() : will migrate data" }
      cursor = unencryptedDbAdapter.query(
        tableName = "KEY_VALUE_STORE",
        queryParams = QueryParams(
          projectionList = KeyValueColumns.all(),
          whereClause = null,
        )
      )

      if (cursor?.moveToFirst() == true) {
        do {
          val keyValueEntity: KeyValueEntity = unencryptedMapper.toKeyValue(cursor)
          encryptedDbAdapter.insert(
            "KEY_VALUE_STORE", encryptedMapper.keyValueToValues(keyValueEntity)
          )
        } while (cursor.moveToNext())
      }
      encryptedSdkInstance.logger.log { "$tag migrateKeyStoreTable() : migration completed" }
    } catch (t: Throwable) {
      encryptedSdkInstance.logger.log(
        1, throwable = t
      ) {
        "$tag migrateKeyStoreTable() : "
      }
    } finally {
      cursor?.close()
    }
  }

  /**
   * Data points also keep their source _id, since toDataPoint reads it and dataPointToValues
   * writes it back.
   */
  private fun migrateDataPointsTable() {
    var cursor: Cursor? = null
    try {
      encryptedSdkInstance.logger.log { "$tag migrateDataPointsTable() : will migrate data" }
      cursor = unencryptedDbAdapter.query(
        tableName = "DATAPOINTS",
        queryParams = QueryParams(
          projectionList = DataPointColumns.all(),
          whereClause = null,
        )
      )

      if (cursor?.moveToFirst() == true) {
        do {
          val dataPointEntity: DataPointEntity = unencryptedMapper.toDataPoint(cursor)
          encryptedDbAdapter.insert(
            "DATAPOINTS", encryptedMapper.dataPointToValues(dataPointEntity)
          )
        } while (cursor.moveToNext())
      }
      encryptedSdkInstance.logger.log { "$tag migrateDataPointsTable() : migration completed" }
    } catch (t: Throwable) {
      encryptedSdkInstance.logger.log(
        1, throwable = t
      ) {
        "$tag migrateDataPointsTable() : "
      }
    } finally {
      cursor?.close()
    }
  }

  /**
   * Each batch payload must parse as a JSON object inside toBatchEntity; a row that does not ends
   * this table's copy at that row.
   */
  private fun migrateBatchDataTable() {
    var cursor: Cursor? = null
    try {
      encryptedSdkInstance.logger.log { "$tag migrateBatchDataTable() : will migrate data" }
      cursor = unencryptedDbAdapter.query(
        tableName = "BATCH_DATA",
        queryParams = QueryParams(
          projectionList = BatchColumns.all(),
          whereClause = null,
        )
      )

      if (cursor?.moveToFirst() == true) {
        do {
          val batchEntity: BatchEntity = unencryptedMapper.toBatchEntity(cursor)
          encryptedDbAdapter.insert(
            "BATCH_DATA", encryptedMapper.batchToValues(batchEntity)
          )
        } while (cursor.moveToNext())
      }
      encryptedSdkInstance.logger.log { "$tag migrateBatchDataTable() : migration completed" }
    } catch (t: Throwable) {
      encryptedSdkInstance.logger.log(
        1, throwable = t
      ) {
        "$tag migrateBatchDataTable() : "
      }
    } finally {
      cursor?.close()
    }
  }

  /**
   * Device attributes come from USERATTRIBUTES, and like the attribute cache only their name and
   * value are copied, with no _id.
   */
  private fun migrateDeviceAttributesTable() {
    var cursor: Cursor? = null
    try {
      encryptedSdkInstance.logger.log { "$tag migrateDeviceAttributesTable() : will migrate data" }
      cursor = unencryptedDbAdapter.query(
        tableName = "USERATTRIBUTES",
        queryParams = QueryParams(
          projectionList = UserAttributeColumns.all(),
          whereClause = null,
        )
      )

      if (cursor?.moveToFirst() == true) {
        do {
          val deviceAttribute: DeviceAttribute = unencryptedMapper.toDeviceAttribute(cursor)
          encryptedDbAdapter.insert(
            "USERATTRIBUTES", encryptedMapper.deviceAttributeToValues(deviceAttribute)
          )
        } while (cursor.moveToNext())
      }
      encryptedSdkInstance.logger.log { "$tag migrateDeviceAttributesTable() : migration completed" }
    } catch (t: Throwable) {
      encryptedSdkInstance.logger.log(
        1, throwable = t
      ) {
        "$tag migrateDeviceAttributesTable() : "
      }
    } finally {
      cursor?.close()
    }
  }
}
