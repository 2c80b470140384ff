package core

import android.content.Context
import model.SdkInstance
import org.json.JSONObject

/** The core data that the trigger evaluator reads, from the default SDK instance. */
object CoreProvider {

    private fun defaultInstance(): SdkInstance =
        SdkInstanceManager.getDefaultSdkInstance() ?: throw IllegalStateException("No default SDK instance")

    fun getCoreRepository(context: Context): CoreRepository =
        CoreInstanceProvider.getRepository(context, defaultInstance())

    /** The user's attributes kept in ATTRIBUTE_CACHE, name to value. */
    fun getUserPersistentAttributes(context: Context): JSONObject {
        val attributes = JSONObject()
        getCoreRepository(context).getAttributes().forEach { attributes.put(it.name, it.value) }
        return attributes
    }
}
