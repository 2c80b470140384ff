package inapp.view

import actions.DismissAction
import android.content.Context
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import app.inapp.internal.ActionHandler
import app.inapp.internal.ErrorUtils
import app.inapp.internal.InAppInstanceRegistry
import assets.AssetsManager
import com.moengage.inapp.internal.InAppActivityHolder
import config.SdkConfigCache
import model.SdkInstance
import errors.ViewCreationException
import app.logging.Logger
import model.HtmlCampaignPayload
import model.ViewCreationMeta
import app.types.ActionType
import utils.DeviceUtils
import webview.HtmlJavaScriptInterface
import webview.HtmlWebView
import webview.HtmlWebViewClient

/**
 * The view engine class for HTML InApps.
 * This class is used to create the in-app view for the HTML InApps.
 * This class will set dimensions, use provided screen data to create the
 * relevant UI elements for in-app.
 */

internal class HtmlViewEngine(
    context: Context,
    private val sdkInstance: SdkInstance,
    private val payload: HtmlCampaignPayload,
    viewCreationMeta: ViewCreationMeta
) : BaseViewEngine(context, payload, viewCreationMeta) {


    private val engineTag = "InApp_8.5.0_HtmlViewEngine"

    /**
     * The status bar height, used as the top margin of the container.
     */
    private val statusBarHeight = viewCreationMeta.statusBarHeight

    /**
     * The screen dimensions of the device.
     */
    private val deviceDimensions = viewCreationMeta.deviceDimensions

    /**
     * The view object for the in-app view.
     */
    private var containerView: View? = null


    /**
     * Calls respective view creator function to create relevant UI elements
     * on the basis of campaign-payload and provided screen dimension.
     * This will also set relevant action handlers to the UI elements.
     *
     * @return The view object representing the in-app view.
     */
    @Throws(ViewCreationException::class)
    fun createInApp(): View? {
        sdkInstance.logger.log {
            "$engineTag createInApp() : Will try to create in-app view for campaign-id: ${payload.campaignId}"
        }
        sdkInstance.logger.log {
            "$engineTag createInApp() : Device Dimensions: $deviceDimensions, status bar height: $statusBarHeight"
        }
        // Without web view support, a failure is reported and null is returned before any assets
        // are downloaded.
        if (DeviceUtils.isWebViewSupported(context).not()) {
            sdkInstance.logger.log {
                "$engineTag createInApp() : Web-view cannot be used, either does not exist or is disabled."
            }
            reportFailure(payload, "IMP_WEB_VIEW_DISABLED", sdkInstance)
            return null
        }

        // The container is built only when every asset is present. If not, containerView keeps its
        // value, which is null on a first call, and that value is returned.
        if (downloadAssets()) {
            containerView = buildContainerLayout()
        }
        return containerView
    }

    /**
     * The parent container view for the in-app, used to add the web view.
     * This view will be present on the activity screen and will occupy the full
     * screen width.
     */
    @Throws(ViewCreationException::class)
    private fun buildContainerLayout(): View {
        // The container is built on the current activity, not on the engine's context.
        val containerView = RelativeLayout(InAppActivityHolder.requireCurrentActivity()).apply {
            // Set a fixed id for the container view.
            id = 20001
            // Set the width to the screen width, and height to match parent.
            layoutParams = RelativeLayout.LayoutParams(
                /* width = */ deviceDimensions.width,
                /* height = */ ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                // This top margin may be overwritten by the landscape insets listener registered
                // just below.
                setMargins(
                    /* left = */ 0,
                    /* top = */ statusBarHeight,
                    /* right = */ 0,
                    /* bottom = */ 0
                )
            }
            // Add margins to the view in landscape mode.
            setContainerMargin(sdkInstance, this)
        }

        // Get the local assets path of the campaign.
        val assetsPath = AssetsManager(context, sdkInstance).getAssetsPath(payload.campaignId)
        // Add the web view to the container layout.
        scheduleWebViewSetup(containerView, assetsPath)

        // Add the back press handling to the container view, so that it can be
        // dismissed if required.
        handleBackPress(containerView)
        return containerView
    }

    /**
     * Create a WebView on the UI thread, use the assets path to load the assets into
     * web view. Attach this view to the provided container layout.
     *
     * @param containerLayout the container layout, which can be used to attach
     * the web view.
     */
    @Throws(ViewCreationException::class)
    private fun scheduleWebViewSetup(containerLayout: ViewGroup, assetsPath: String) {
        // The web view is created and attached inside this runnable. If the caller is not on the
        // UI thread, the container is returned before the web view is in it.
        InAppActivityHolder.requireCurrentActivity().runOnUiThread(
            Runnable {
                setUpWebView(assetsPath, containerLayout)
            }
        )
    }

    /**
     * Method to dismiss the InApp.
     */
    @Throws(ViewCreationException::class)
    private fun dismissInApp() {
        // Before the container is built there is nothing to dismiss, so back does nothing.
        val container = containerView ?: return
        ActionHandler(
            InAppActivityHolder.requireCurrentActivity(),
            sdkInstance
        ).performAction(
            container = container,
            action = DismissAction(ActionType.DISMISS),
            payload = payload
        )
    }

    /**
     * Download all the assets required for the HTML
     * in-app.
     */
    private fun downloadAssets(): Boolean {
        // If there are no assets to download, return success.
        val assets = payload.htmlMeta ?: return true

        // The assets to download.
        val setOfUrls = assets.assets

        // Download the assets and check if all the assets are downloaded.
        val downloader = AssetsManager(context, sdkInstance)
        val assetsDownloaded = downloader.downloadAssets(payload.campaignId, setOfUrls)
        // If not all the assets are downloaded, return failure.
        if (assetsDownloaded != setOfUrls.size) {
            // Report the impression failure as downloading assets failed.
            reportFailure(campaignPayload, "IMP_FILE_DWNLD_FLR", sdkInstance)
            sdkInstance.logger.log(1) {
                "$engineTag downloadAssets() : Assets download failed, cannot show inapp."
            }
            return false
        }
        return true
    }

    /**
     * This function constructs a base URL string from a provided directory path.
     * It appends "file://" to the given path and adds a "/" at the end.
     *
     * @param path The directory path to be converted into a base URL.
     * @return A string representing the base URL for the given directory path.
     */
    private fun buildBaseUrl(path: String): String {
        return "file://$path/"
    }

    /**
     * This function handles back button presses in an in-app view.
     *
     * @param view The view object representing the in-app view.
     */
    private fun handleBackPress(view: View) {
        this.sdkInstance.logger.log { "$engineTag handleBackPress() : " }
        // Key events only reach a focused view, so the container is made focusable and takes focus
        // before the key listener can see back presses.
        view.isClickable = true
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.requestFocus()

        view.setOnFocusChangeListener { focusedView, hasFocus ->
            onFocusChanged(
                focusedView,
                hasFocus
            )
        }
        view.setOnKeyListener { viewObj: View, keyCode: Int, event: KeyEvent ->
            onKey(
                viewObj,
                keyCode,
                event
            )
        }
    }

    /**
     * This function is triggered when the focus of a view changes.
     *
     * @param view The view object which triggered the focus change.
     * @param hasFocus A boolean indicating whether the view has gained focus (true) or lost focus (false).
     */
    private fun onFocusChanged(view: View, hasFocus: Boolean) {

        sdkInstance.logger.log {
            "$engineTag onFocusChanged() : " + view.id + " : " + hasFocus + " " + view.findFocus()
                ?.id
        }
    }

    /**
     * This function is triggered when a connected keyboard or remote in pressed.
     * In particular, This detects only back button press and dismiss the in-app.
     *
     * @param view The view object which triggered the key press event.
     * @param keyCode The code of the key that was pressed.
     * @param event The KeyEvent object associated with the key press event.
     * @return `false`. Since, we only need to detect the back button press, this function
     * will return `false` for all other key presses.
     */
    private fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        try {
            sdkInstance.logger.log {
                "$engineTag inAppView() : onKey() : " + keyCode + " " + event.action
            }
            // Only ACTION_DOWN is acted on, so one back press dismisses once and the matching
            // ACTION_UP is not consumed.
            if (event.action != KeyEvent.ACTION_DOWN) return false
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    sdkInstance.logger.log { "$engineTag handleBackPress() : on back button pressed" }
                    dismissInApp()
                    // Returning true consumes the back press so the activity does not also handle
                    // it.
                    return true
                }
            }
        } catch (e: Exception) {
            // Any exception, including one from dismissing, is logged, and the key is reported as
            // not handled.
            sdkInstance.logger.log(1, e) { "$engineTag onKey() : " }
        }
        return false
    }

    /**
     * This function is used to set up a web view within a provided container layout.
     * If an error occurs during the setup process, an error log is recorded
     * and the failure is handed over for handling.
     *
     * @param assetsPath A string representing the path to the assets directory.
     * @param group The ViewGroup object where the web view will be added.
     */
    private fun setUpWebView(assetsPath: String, group: ViewGroup) {
        try {
            sdkInstance.logger.log { "$engineTag setUpWebView() : will create web view." }

            val webView = HtmlWebView(InAppActivityHolder.requireCurrentActivity())
            webView.id = ViewCompat.generateViewId()

            // JavaScript is enabled only when the SDK config allows it.
            webView.settings.javaScriptEnabled = SdkConfigCache.getConfig().isJavaScriptEnabled
            // Adds support for viewport loading.
            webView.settings.useWideViewPort = true
            // Enables overview mode.
            webView.settings.loadWithOverviewMode = true
            // Disables zoom controls. This will not allow user to zoom the web
            // view content.
            webView.settings.displayZoomControls = false
            // Enabling the domStorage api
            webView.settings.domStorageEnabled = true
            // Enable file access via file:// URL
            webView.settings.allowFileAccess = true

            val params = RelativeLayout.LayoutParams(
                /* width = */ ViewGroup.LayoutParams.MATCH_PARENT,
                /* height = */ ViewGroup.LayoutParams.MATCH_PARENT
            )

            webView.webViewClient = HtmlWebViewClient(payload)
            // Page scripts reach the interface under the name "moengageInternal". Renaming it
            // breaks every HTML campaign that calls it.
            webView.addJavascriptInterface(
                /* object = */
                HtmlJavaScriptInterface(
                    /* context = */ InAppActivityHolder.requireCurrentActivity(),
                    /* payload = */ payload,
                    /* inAppView = */ group,
                    /* sdkInstance = */ sdkInstance
                ),
                /* name = */ "moengageInternal"
            )

            // Load the web view asset file.
            webView.loadDataWithBaseURL(
                /* baseUrl = */ buildBaseUrl(assetsPath),
                /* data = */ payload.htmlContent,
                /* mimeType = */ "text/html",
                /* encoding = */ "utf-8",
                /* historyUrl = */ null
            )
            // The params are set before addView so the web view fills the container.
            webView.layoutParams = params

            // Transparent background for the web view.
            webView.setBackgroundColor(Color.TRANSPARENT)
            group.addView(webView)
        } catch (t: Throwable) {
            // Errors are handled here and not rethrown, because this runs inside the UI-thread
            // runnable. After handling, in-apps are disabled through the manager.
            Logger.print(1, t) { "$engineTag createWebView() : " }
            ErrorUtils.handleWebViewError(t, payload, sdkInstance)

            val inAppManager = InAppInstanceRegistry.getManager(sdkInstance)
            inAppManager.setInAppDisabled(true)
        }

    }
}
