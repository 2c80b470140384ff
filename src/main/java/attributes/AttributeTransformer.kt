package attributes

import org.json.JSONObject

/** Turns a tracked event's attributes into the name/value object that trigger conditions test. */
object AttributeTransformer {

    /** A copy: the evaluator adds to it, and the tracked event stays as it was. */
    fun transform(attributes: JSONObject): JSONObject = JSONObject(attributes.toString())
}
