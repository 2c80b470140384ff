/*
 * Converts database rows into entity objects and entities back into ContentValues for inserts and
 * updates. Each to* method reads the cursor's current row and passes the stored text field through
 * decryptIfEnabled. Each *ToValues method passes the same field through encryptIfEnabled before
 * putting it. Both calls use this mapper's context and SdkInstance, so one mapper works under a
 * single instance's settings; DatabaseMigrationHelper pairs two mappers to move rows between
 * instances. An entity id of -1 keeps _id out of the values.
 */
package storage

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import entity.AttributeEntity
import entity.BatchEntity
import entity.DataPointEntity
import entity.InboxEntity
import entity.KeyValueEntity
import model.DeviceAttribute
import model.SdkInstance
import org.json.JSONObject
import app.storage.decryptIfEnabled
import app.storage.encryptIfEnabled

// Cursor columns are read by position, in the order of each table's projection.
class EntityMapper(private val context: Context, private val sdkInstance: SdkInstance) {

  fun toBatchEntity(cursor: Cursor): BatchEntity {
    val id = cursor.getLong(0)
    val batchDataStr = decryptIfEnabled(
      context, sdkInstance, cursor.getString(1)
    )
    // JSONObject throws JSONException when the text is not a JSON object, and nothing here catches
    // it.
    val batchData = JSONObject(batchDataStr)

    val retryCount =
      cursor.getInt(2)
    // A null retry reason column becomes the text "[]".
    val retryReason =
      cursor.getString(3) ?: "[]"
    return BatchEntity(id, batchData, retryCount, retryReason)
  }

  /**
   * Position 0 is never read, so the entity carries no row id.
   */
  fun toAttributeEntity(cursor: Cursor): AttributeEntity {
    val name = cursor.getString(1)
    val value = decryptIfEnabled(
      context,
      sdkInstance,
      cursor.getString(2)
    )
    val lastTrackedTime =
      cursor.getLong(3)
    val dataType = cursor.getString(4)
    return AttributeEntity(name, value, lastTrackedTime, dataType)
  }

  /**
   * No _id is put, so attribute rows written from here never reuse an id from the entity.
   */
  fun attributeToValues(attribute: AttributeEntity): ContentValues {
    val values = ContentValues()
    values.put("name", attribute.name)
    values.put(
      "value",
      encryptIfEnabled(context, sdkInstance, attribute.value)
    )
    values.put("last_tracked_time", attribute.lastTrackedTime)
    values.put("datatype", attribute.dataType)
    return values
  }

  fun batchToValues(batchEntity: BatchEntity): ContentValues {
    val values = ContentValues()
    // Any id other than -1 is copied, so a migrated batch keeps its source _id.
    if (batchEntity.id != -1L) {
      values.put("_id", batchEntity.id)
    }
    values.put(
      "batch_data",
      encryptIfEnabled(context, sdkInstance, batchEntity.batchData.toString())
    )
    values.put("retry_count", batchEntity.retryCount)
    values.put("retry_reason", batchEntity.retryReason)
    return values
  }

  fun dataPointToValues(dataPoint: DataPointEntity): ContentValues {
    val values = ContentValues()
    if (dataPoint.id != -1L) {
      values.put("_id", dataPoint.id)
    }
    // gtime is stored as given; only details goes through encryptIfEnabled.
    values.put("gtime", dataPoint.gtime)
    values.put(
      "details",
      encryptIfEnabled(context, sdkInstance, dataPoint.details)
    )
    return values
  }

  fun deviceAttributeToValues(deviceAttribute: DeviceAttribute): ContentValues {
    val values = ContentValues()
    values.put("attribute_name", deviceAttribute.name)
    values.put(
      "attribute_value",
      encryptIfEnabled(context, sdkInstance, deviceAttribute.value)
    )
    return values
  }

  /**
   * Only msg goes through encryptIfEnabled; the click flag, ttl, tag and campaign id are stored as
   * given.
   */
  fun inboxToValues(inboxEntity: InboxEntity): ContentValues {
    val values = ContentValues()
    if (inboxEntity.id != -1L) {
      values.put("_id", inboxEntity.id)
    }
    values.put(
      "msg",
      encryptIfEnabled(context, sdkInstance, inboxEntity.msg)
    )
    values.put("gtime", inboxEntity.gtime)
    values.put("msgclicked", inboxEntity.msgClicked)
    values.put("msgttl", inboxEntity.msgTtl)
    values.put("msg_tag", inboxEntity.msgTag)
    values.put("campaign_id", inboxEntity.campaignId)
    return values
  }

  fun keyValueToValues(entity: KeyValueEntity): ContentValues {
    val values = ContentValues()
    // KeyValueStore.insert builds its entity with id = -1, so a new key's values hold only key,
    // value and timestamp.
    if (entity.id != -1L) {
      values.put("_id", entity.id)
    }
    values.put("key", entity.key)
    values.put(
      "value",
      encryptIfEnabled(context, sdkInstance, entity.value)
    )
    values.put("timestamp", entity.timestamp)
    return values
  }

  /**
   * Positions 0, 1 and 2 are read as id, gtime and details.
   */
  fun toDataPoint(cursor: Cursor): DataPointEntity {
    val id: Long = cursor.getLong(0)
    val time: Long = cursor.getLong(1)
    val details: String = decryptIfEnabled(
      context,
      sdkInstance,
      cursor.getString(2)
    )
    return DataPointEntity(id, time, details)
  }

  /**
   * As in toAttributeEntity, position 0 is skipped: the name comes from position 1 and the value
   * from position 2.
   */
  fun toDeviceAttribute(cursor: Cursor): DeviceAttribute {
    val attributeName =
      cursor.getString(1)
    val attributeValue =
      decryptIfEnabled(
        context,
        sdkInstance,
        cursor.getString(2)
      )
    return DeviceAttribute(attributeName, attributeValue)
  }

  /**
   * KeyValueStore.put reuses the id read here when it updates a key that already exists.
   */
  fun toKeyValue(cursor: Cursor): KeyValueEntity {
    val id = cursor.getLong(0)

    val key = cursor.getString(1)

    val value = decryptIfEnabled(
      context,
      sdkInstance,
      cursor.getString(2)
    )

    val timestamp = cursor.getLong(3)

    return KeyValueEntity(id, key, value, timestamp)
  }
}
