package webview

import android.app.Activity
import android.view.View
import android.webkit.JavascriptInterface
import actions.DismissAction
import app.action.Action
import app.action.CustomAction
import app.action.NavigationAction
import app.action.RequestNotificationAction
import app.inapp.internal.ActionHandler
import app.inapp.internal.trackClicked
import app.types.ActionType
import app.types.NavigationType
import model.HtmlCampaignPayload
import model.SdkInstance
import org.json.JSONObject
import model.InAppData

/**
 * What an HTML campaign's page calls: each call performs an in-app action on the shown in-app or
 * tracks a click. Key-value pairs come as a JSON object string.
 */
class HtmlJavaScriptInterface(
    private val context: Activity,
    private val payload: HtmlCampaignPayload,
    private val inAppView: View,
    private val sdkInstance: SdkInstance
) {
    @JavascriptInterface
    fun dismissMessage() = perform(DismissAction(ActionType.DISMISS))

    @JavascriptInterface
    fun navigateToScreen(screenName: String, kvPairs: String?) =
        perform(NavigationAction(ActionType.NAVIGATE, NavigationType.SCREEN, screenName, toMap(kvPairs)))

    @JavascriptInterface
    fun openDeepLink(url: String, kvPairs: String?) =
        perform(NavigationAction(ActionType.NAVIGATE, NavigationType.DEEP_LINKING, url, toMap(kvPairs)))

    @JavascriptInterface
    fun customAction(kvPairs: String?) = perform(CustomAction(ActionType.CUSTOM_ACTION, toMap(kvPairs)))

    @JavascriptInterface
    fun requestNotificationPermission() =
        perform(RequestNotificationAction(ActionType.REQUEST_NOTIFICATION_PERMISSION, 1))

    @JavascriptInterface
    fun trackClick(widgetId: String?) = trackClicked(
        context, sdkInstance, InAppData(payload.campaignId, payload.campaignName, payload.campaignContext), widgetId
    )

    private fun perform(action: Action) {
        // Page calls arrive on the web view's own thread; actions touch views and start activities.
        context.runOnUiThread { ActionHandler(context, sdkInstance).performAction(inAppView, action, payload) }
    }

    private fun toMap(kvPairs: String?): Map<String, Any>? =
        kvPairs?.let { JSONObject(it) }?.let { json -> json.keys().asSequence().associateWith { json.get(it) } }
}
