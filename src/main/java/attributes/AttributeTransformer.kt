package attributes

import org.json.JSONObject

/** Turns a tracked event's attributes into the flat name/value object that trigger conditions test. */
object AttributeTransformer {

    /** Attributes nested in an object are lifted to the top level. */
    fun transform(attributes: JSONObject): JSONObject {
        val flat = JSONObject()
        for (key in attributes.keys()) {
            val value = attributes.get(key)
            if (value is JSONObject) {
                val inner = transform(value)
                for (innerKey in inner.keys()) flat.put(innerKey, inner.get(innerKey))
            } else {
                flat.put(key, value)
            }
        }
        return flat
    }
}
