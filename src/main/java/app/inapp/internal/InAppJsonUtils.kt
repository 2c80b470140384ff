/*
 * Converts in-app campaign metadata and test in-app session data into org.json objects. Each
 * public function maps one model type to one JSONObject with fixed key names, and nested models
 * are built by calling the matching sibling function: metaToJson pulls in displayControlToJson and
 * deliveryControlToJson, which in turn pull in rulesToJson and frequencyCappingToJson, and
 * testInAppBatchToJson runs each event through testEventToJson and currentStateToJson. The
 * functions keep no state, and any of them may throw JSONException while building.
 */
package app.inapp.internal

import campaign.CampaignMeta
import campaign.DeliveryControl
import campaign.DisplayControl
import campaign.FrequencyCapping
import campaign.Rules
import utils.JsonBuilder
import utils.TimeUtils
import utils.toJson
import testinapp.CurrentState
import testinapp.TestInAppBatch
import testinapp.TestInAppEvent
import testinapp.TestInAppMeta
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("TooManyFunctions")
internal abstract class InAppJsonUtils {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun testInAppBatchToJson(testInAppBatch: TestInAppBatch): JSONObject {
            // Key names here are camelCase, unlike the snake_case keys of the campaign meta
            // functions, and the events array comes from eventsToJsonArray.
            return JsonBuilder()
                .putString("campaignId", testInAppBatch.campaignId)
                .putObject("moe_cid_attr", testInAppBatch.cidAttr)
                .putArray("events", eventsToJsonArray(testInAppBatch.events))
                .build()
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun metaToJson(meta: CampaignMeta): JSONObject {
            // Built with JSONObject.put rather than JsonBuilder; each put returns the same object,
            // so the chain and the apply block below all write into one instance, and a later put
            // of an existing key replaces the earlier value.
            return JSONObject()
                .put("campaign_id", meta.campaignId)
                .put("campaign_name", meta.campaignName)
                .put("expiry_time", TimeUtils.formatTime(meta.expiryTime))
                .put("updated_time", TimeUtils.formatTime(meta.updatedTime))
                .put("display", displayControlToJson(meta.display))
                .put("template_type", meta.templateType)
                .put("delivery", deliveryControlToJson(meta.delivery))
                .put("trigger", meta.trigger)
                .put("campaign_context", meta.campaignContext)
                .put("campaign_sub_type", meta.campaignSubType.toString().lowercase(Locale.getDefault()))
                .apply {
                    // Runs after the plain put of campaign_context above, so when a context is
                    // present that entry is replaced by its toJson form; inapp_type and position
                    // are added only when those values are non-null.
                    meta.campaignContext?.let {
                        put("campaign_context", meta.campaignContext.toJson())
                    }
                    meta.inAppType?.let {
                        put("inapp_type", meta.inAppType.toString())
                    }
                    put("orientations", meta.orientations.toJson())
                    meta.position?.let {
                        put("position", meta.position.toString().lowercase(Locale.getDefault()))
                    }
                    put("is_test_campaign", meta.isTestCampaign)
                }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun currentStateToJson(currentState: CurrentState): JSONObject {
            return JsonBuilder()
                .putString("screenName", currentState.screenName)
                .putArray("context", currentState.context.toJson())
                .build()
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun deliveryControlToJson(deliveryControl: DeliveryControl): JSONObject {
            return JsonBuilder()
                .putNumber("priority", deliveryControl.priority)
                .putObject("fc_meta", frequencyCappingToJson(deliveryControl.frequencyCapping))
                .build()
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun displayControlToJson(displayControl: DisplayControl): JSONObject {
            return JsonBuilder()
                .putObject("rules", rulesToJson(displayControl.rules))
                .putNumber("delay", displayControl.delay)
                .build()
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun frequencyCappingToJson(frequencyCapping: FrequencyCapping): JSONObject {
            return JsonBuilder()
                .putBoolean("ignore_global_delay", frequencyCapping.ignoreGlobalDelay)
                .putNumber("count", frequencyCapping.count)
                .putNumber("delay", frequencyCapping.delay)
                .build()
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun rulesToJson(rules: Rules): JSONObject {
            val builder = JsonBuilder()
            // screen_name is written only when it holds at least one non-whitespace character, so
            // null, empty and blank names such as " " are left out.
            if (!rules.screenName.isNullOrBlank()) {
                builder.putString("screen_name", rules.screenName)
            }
            // contexts is written only for a non-null, non-empty collection, copied element by
            // element in iteration order; a Rules with neither field yields an empty object.
            if (rules.contexts?.isNotEmpty() == true) {
                val array = JSONArray()
                rules.contexts.forEach {
                    array.put(it)
                }
                builder.putArray("contexts", array)
            }
            return builder.build()
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun testMetaToJson(testInAppMeta: TestInAppMeta): JSONObject {
            // Writes the campaign id under test_cid, while sessionMetaToJson writes the same id
            // under campaignId.
            return JsonBuilder()
                .putString("test_cid", testInAppMeta.campaignId)
                .putString("test_inapp_version", testInAppMeta.testInappVersion)
                .build()
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun testEventToJson(testInAppEvent: TestInAppEvent): JSONObject {
            return JsonBuilder()
                .putString("name", testInAppEvent.name)
                .putObject("currentState", currentStateToJson(testInAppEvent.currentState))
                .putString("timestamp", testInAppEvent.timestamp)
                .putObject("attributes", testInAppEvent.attributes)
                .build()
        }

        @JvmStatic
        @Throws(JSONException::class)
        private fun eventsToJsonArray(events: List<TestInAppEvent>): JSONArray {
            val eventsArray = JSONArray()
            // Keeps the list order; an empty list gives an empty array, and a JSONException from
            // any event stops the whole conversion.
            events.forEach {
                eventsArray.put(testEventToJson(it))
            }
            return eventsArray
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun sessionMetaToJson(meta: TestInAppMeta): JSONObject {
            // Shares the campaignId and moe_cid_attr keys with testInAppBatchToJson and adds the
            // test version and the session start time.
            return JsonBuilder()
                .putString("campaignId", meta.campaignId)
                .putObject("moe_cid_attr", meta.cidAttr)
                .putString("test_inapp_version", meta.testInappVersion)
                .putNumber("session_start_time", meta.sessionStartTime)
                .build()
        }
    }
}
