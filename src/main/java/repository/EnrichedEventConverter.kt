/*
 * Converts an EnrichedEvent to and from the JSON stored in the last_primary_event column. A null
 * event becomes {}, any object without enrichedEventName reads back as null, and missing
 * attributes read back as an empty object.
 */
package repository

import model.EnrichedEvent
import org.json.JSONObject

object EnrichedEventConverter {

    fun toJson(enrichedEvent: EnrichedEvent?): JSONObject {
        if (enrichedEvent == null) {
            return JSONObject()
        }
        return JSONObject()
            .put("enrichedEventName", enrichedEvent.name)
            .put("enrichedEventAttribute", enrichedEvent.attributes)
    }

    fun fromJson(event: JSONObject): EnrichedEvent? {
        if (!event.has("enrichedEventName")) {
            return null
        }
        return EnrichedEvent(
            name = event.getString("enrichedEventName"),
            attributes = event.optJSONObject("enrichedEventAttribute")
                ?: JSONObject()
        )
    }
}
