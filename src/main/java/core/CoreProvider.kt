package core

import android.content.Context
import columns.AttributeColumns
import model.SdkInstance
import org.json.JSONObject
import query.QueryParams
import storage.EntityMapper

/** The core data that the trigger evaluator reads, from the default SDK instance. */
object CoreProvider {

    private fun defaultInstance(): SdkInstance =
        SdkInstanceManager.getDefaultSdkInstance() ?: throw IllegalStateException("No default SDK instance")

    fun getCoreRepository(context: Context): CoreRepository =
        CoreInstanceProvider.getRepository(context, defaultInstance())

    /** The user's attributes kept in ATTRIBUTE_CACHE, name to value. */
    fun getUserPersistentAttributes(context: Context): JSONObject {
        val attributes = JSONObject()
        val mapper = EntityMapper(context, defaultInstance())
        getCoreRepository(context).dataAccessor.databaseAdapter()
            .query("ATTRIBUTE_CACHE", QueryParams(AttributeColumns.all(), null))?.use { cursor ->
                while (cursor.moveToNext()) {
                    val attribute = mapper.toAttributeEntity(cursor)
                    attributes.put(attribute.name, attribute.value)
                }
            }
        return attributes
    }
}
