package trigger.evaluator

import core.CoreRepository
import entities.EventNode
import org.json.JSONObject

/**
 * Reads the trigger that a campaign carries, a plain JSON:
 * `{"primary_condition": {"event_name": "...", "attributes": {name: value}},
 *   "secondary_condition": {"wait_period": seconds, "events": [{"event_name": "...", "attributes": {...},
 *   "has_not_executed": true|false}]}}`; the secondary part is optional.
 */
object TriggerParser {

    /** The wait period in ms; 0 when the trigger has no secondary part. */
    fun parseWaitPeriod(trigger: JSONObject): Long =
        (trigger.optJSONObject("secondary_condition")?.optLong("wait_period") ?: 0L) * 1000

    fun parseSecondaryEvents(trigger: JSONObject): List<JSONObject> {
        val events = trigger.optJSONObject("secondary_condition")?.optJSONArray("events") ?: return emptyList()
        return (0 until events.length()).map { events.getJSONObject(it) }
    }

    /** A node from a trigger condition, or from a stored node that also holds its progress. */
    fun parseNode(condition: JSONObject, nextNodes: List<EventNode>) = EventNode(
        condition.getString("event_name"),
        condition.optJSONObject("attributes") ?: JSONObject(),
        condition.optBoolean("has_not_executed"),
        nextNodes,
        condition.optBoolean("is_matched")
    )

    /** The values that conditions test: the event's attributes, and the user's stored ones it does not carry. */
    @Suppress("UNUSED_PARAMETER")
    fun transformEventAttributes(
        attributes: JSONObject,
        coreRepository: CoreRepository,
        userPersistentAttributes: JSONObject
    ): JSONObject {
        for (key in userPersistentAttributes.keys()) {
            if (!attributes.has(key)) attributes.put(key, userPersistentAttributes.get(key))
        }
        return attributes
    }
}
