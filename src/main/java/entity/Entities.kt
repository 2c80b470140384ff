/*
 * Data holders for stored rows: batches with their retry count and reason, tracked attributes with
 * their data type, data points, key-value pairs and inbox messages, whose tag and campaign id may
 * be null.
 */
package entity

import org.json.JSONObject

/** id -1: not stored yet. */
data class BatchEntity(val id: Long, val batchData: JSONObject, val retryCount: Int, val retryReason: String)

data class AttributeEntity(val name: String, val value: String, val lastTrackedTime: Long, val dataType: String)

data class DataPointEntity(val id: Long, val gtime: Long, val details: String)

data class KeyValueEntity(val id: Long, val key: String, val value: String, val timestamp: Long)

data class InboxEntity(
    val id: Long,
    val msg: String,
    val gtime: Long,
    val msgClicked: Int,
    val msgTtl: Long,
    val msgTag: String?,
    val campaignId: String?
)
