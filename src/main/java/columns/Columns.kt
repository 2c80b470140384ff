/*
 * Five objects each name one table's columns; every call of all() builds a new array, so a caller
 * that changes its copy changes no other caller's.
 */
package columns

/** Column lists in table order: mappers read cursors by position. */
object DataPointColumns {
    fun all() = arrayOf("_id", "gtime", "details")
}

object BatchColumns {
    fun all() = arrayOf("_id", "batch_data", "retry_count", "retry_reason")
}

object AttributeColumns {
    fun all() = arrayOf("_id", "name", "value", "last_tracked_time", "datatype")
}

object UserAttributeColumns {
    fun all() = arrayOf("_id", "attribute_name", "attribute_value")
}

object KeyValueColumns {
    fun all() = arrayOf("_id", "key", "value", "timestamp")
}
