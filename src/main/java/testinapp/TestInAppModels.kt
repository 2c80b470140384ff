/*
 * Plain data holders for test in-app sessions: events with the screen and context state they
 * occurred in, batches grouped by campaign id, and session meta.
 */
package testinapp

import org.json.JSONObject

data class CurrentState(val screenName: String?, val context: Set<String>)

data class TestInAppEvent(
    val name: String,
    val currentState: CurrentState,
    val timestamp: String,
    val attributes: JSONObject,
)

data class TestInAppBatch(val campaignId: String, val cidAttr: JSONObject, val events: List<TestInAppEvent>)

data class TestInAppMeta(
    val campaignId: String,
    val cidAttr: JSONObject,
    val testInappVersion: String,
    val sessionStartTime: Long,
)
