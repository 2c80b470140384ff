package utils

import org.json.JSONArray
import org.json.JSONObject

/** Builds a JSONObject; a null value leaves its key out, as JSONObject.put does. */
class JsonBuilder(private val json: JSONObject = JSONObject()) {
    fun putString(key: String, value: String?) = apply { json.put(key, value) }

    fun putNumber(key: String, value: Number) = apply { json.put(key, value) }

    fun putBoolean(key: String, value: Boolean) = apply { json.put(key, value) }

    fun putObject(key: String, value: JSONObject?) = apply { json.put(key, value) }

    fun putArray(key: String, value: JSONArray?) = apply { json.put(key, value) }

    fun build(): JSONObject = json
}

fun Map<String, Any?>.toJson(): JSONObject = JSONObject(this)

fun Collection<*>.toJson(): JSONArray = JSONArray(this)

/** The array's elements as strings. */
fun JSONArray.strings(): List<String> = List(length()) { getString(it) }
