package inapp.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.inapp.internal.InAppInstanceRegistry
import com.moengage.inapp.internal.InAppActivityHolder
import model.SdkInstance
import model.CampaignPayload
import model.Spacing
import model.ViewCreationMeta
import utils.DeviceUtils

/**
 * The base view engine class for all the view engines.
 * The view engines are used to measure and create the in-app views.
 */

internal abstract class BaseViewEngine(

    /**
     * The activity context to create the view.
     */
    open val context: Context,

    /**
     * The campaign payload to be used for the in-app.
     */
    open val campaignPayload: CampaignPayload,

    /**
     * The data of the view handlers.
     */
    open val viewCreationMeta: ViewCreationMeta

    ) {

    private val tag = "InApp_8.5.0_BaseViewEngine"

    /**
     * Add margins to the parent view. This is done so that the in-app view don't
     * overlap the status bar or the navigation bar.
     * This is only required in the landscape mode.
     *
     * @param sdkInstance The SDK Instance.
     * @param containerLayout The parent view.
     */
    fun setContainerMargin(
        sdkInstance: SdkInstance,
        containerLayout: RelativeLayout
    ) {
        try {
            sdkInstance.logger.log {
                "$tag setContainerMargin(): ViewCreationMeta : $viewCreationMeta"
            }
            // In portrait no listener is installed, so any margins the caller set stay in place.
            if (DeviceUtils.isLandscapeMode(context).not()) {
                sdkInstance.logger.log {
                    "$tag setContainerMargin(): Setting Margin not required in Portrait Mode"
                }
                return
            }
            val activity = InAppActivityHolder.getCurrentActivity()
            if (activity == null) {
                sdkInstance.logger.log {
                    "$tag setContainerMargin() : Activity is null, returning"
                }
                return
            }
            val decorView = activity.window.decorView
            // The listener replaces any earlier one on the decor view and only runs on later
            // insets passes. Margins are therefore set then, not during this call. An exception
            // thrown inside it is not caught by the surrounding try.
            ViewCompat.setOnApplyWindowInsetsListener(decorView) { view: View, insets: WindowInsetsCompat ->
                val displayCutoutInsets: Insets = insets.getInsets(
                    WindowInsetsCompat.Type.displayCutout()
                )
                // The displayCutout insets value will be >0 if the container
                // layout is directly under a notch.
                val insetDimension: Spacing
                // In case of landscape mode, the displayCutout insets will
                // be non-zero if there is a notch on one right or left side.
                if (displayCutoutInsets.right > 0) {
                    // If notch is present on right side, add right and top margin.
                    insetDimension = Spacing(
                        left = 0,
                        right = viewCreationMeta.navigationBarHeight,
                        top = viewCreationMeta.statusBarHeight,
                        bottom = 0
                    )
                } else if (displayCutoutInsets.left > 0) {
                    // If notch is present on left side, add left and top margin.
                    insetDimension = Spacing(
                        left = viewCreationMeta.navigationBarHeight,
                        right = 0,
                        top = viewCreationMeta.statusBarHeight,
                        bottom = 0
                    )
                } else {
                    // With no side cutout, only the status bar height is used as a top margin.
                    insetDimension = Spacing(
                        left = 0,
                        right = 0,
                        top = viewCreationMeta.statusBarHeight,
                        bottom = 0
                    )
                }
                // If the container's layout params are not margin params, no margins are changed.
                val params = containerLayout
                    .layoutParams as? ViewGroup.MarginLayoutParams
                params?.setMargins(
                    /* left = */ insetDimension.left,
                    /* top = */ insetDimension.top,
                    /* right = */ insetDimension.right,
                    /* bottom = */ insetDimension.bottom
                )
                sdkInstance.logger.log {
                    "$tag setContainerMargin(): Updated InApp Container Margin dimensions : $insetDimension"
                }
                // Hands the insets on to the default handling so the decor view still applies
                // them.
                ViewCompat.onApplyWindowInsets(view, insets)
            }
        } catch (th: Throwable) {
            sdkInstance.logger.log(1, th) {
                "$tag setContainerMargin(): "
            }
        }
    }

    // region Exception handling.
    /**
     * Utility function to report the impression failure in case any exception occurs.
     */
    fun reportFailure(
        payload: CampaignPayload,
        reason: String,
        sdkInstance: SdkInstance
    ) {
        // Failure reporting goes through the rest client registered for this SDK instance.
        val restClient = InAppInstanceRegistry.getRestClient(sdkInstance)
        restClient.reportImpressionFailure(payload, reason)
    }

    // endregion Exception handling.
}
