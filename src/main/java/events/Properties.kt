package events

import app.helper.SdkUtils
import org.json.JSONObject
import utils.TimeUtils
import java.util.Date

/** The attributes of one event, in the order they were added; [getPayload] gives them as JSON. */
class Properties {
    private val attributes = LinkedHashMap<String, Any?>()

    /** A blank name is left out; a later value replaces an earlier one of the same name. */
    fun addAttribute(name: String, value: Any?): Properties = apply {
        if (name.isNotBlank()) attributes[name] = value
    }

    /** The SDK version and the time the event was made. */
    fun addDefaultAttributes(): Properties = apply {
        addAttribute("sdk_ver", SdkUtils.getSdkVersion())
        addAttribute("event_time", TimeUtils.currentMillis())
    }

    /** Dates become ISO 8601 text in UTC; null values are left out. */
    fun getPayload(): JSONObject {
        val payload = JSONObject()
        for ((name, value) in attributes) {
            payload.putOpt(name, if (value is Date) TimeUtils.formatTime(value.time) else JSONObject.wrap(value))
        }
        return payload
    }
}
