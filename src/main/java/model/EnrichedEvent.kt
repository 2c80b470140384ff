package model

import org.json.JSONObject

/** A tracked event: its name and its attributes. */
class EnrichedEvent(val name: String, val attributes: JSONObject)
