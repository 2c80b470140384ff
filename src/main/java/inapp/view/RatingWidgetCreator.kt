package inapp.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import com.moengage.inapp.internal.widgets.ratingbar.MoECustomRatingBar
import model.SdkInstance
import core.ViewDimension
import customrating.CustomRatingComponent
import enums.Orientation
import enums.RatingType
import model.NativeCampaignPayload
import model.ViewCreationMeta
import model.Widget
import style.CustomRatingStyle

/**
 * The Class to create relevant UI elements for different
 * types of widget.
 * Invoke to create the widget on basis of provided widget data such as
 * dimensions, style, etc.
 */

class RatingWidgetCreator(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val viewCreationMeta: ViewCreationMeta,
    private val payload: NativeCampaignPayload,
    private val scale: Float
) {

    private val tag = "InApp_8.5.0_WidgetCreator"

    /**
     * Creates a custom rating bar view based on a provided widget definition.
     *
     * @param widget the [Widget] representing the widget configuration.
     * @param parentOrientation an [Orientation] representing
     * the parent container's orientation.
     * @param toExclude A [ViewDimension] whose width is excluded from the
     * rating bar width for non-intrusive in-apps.
     * @return the created MoECustomRatingBar.
     */
    fun createCustomRatingBar(
        widget: Widget,
        parentOrientation: Orientation,
        toExclude: ViewDimension
    ): MoECustomRatingBar? {
        sdkInstance.logger.log { "$tag createCustomRatingBar() : Will create rating widget: $widget" }
        val ratingBar = MoECustomRatingBar(context, RatingType.STAR)
        // false makes the bar accept user input instead of only displaying a value.
        ratingBar.setIsIndicator(false)
        // Both casts throw ClassCastException if the widget is not a custom rating widget. Nothing
        // here catches that.
        val ratingBarStyle = widget.component.style as CustomRatingStyle
        ratingBar.numStars = ratingBarStyle.numberOfStars
        // A step size of 1 restricts ratings to whole stars.
        ratingBar.stepSize = 1f
        ratingBar.ratingIcons = (widget.component as CustomRatingComponent).ratingIcons
        var campaignDimens: ViewDimension = ViewEngineUtils.getViewDimension(viewCreationMeta.deviceDimensions, ratingBarStyle)
        // The width comes from getViewDimension, and the height is the style height times scale,
        // truncated. Example: 33 × 1.5 = 49.5 becomes 49.
        campaignDimens = ViewDimension(
            width = campaignDimens.width,
            (ratingBarStyle.height * scale).toInt()
        )
        // Exclude the width of the close button for the non-intrusive in-app views.
        if (payload.templateType == "NON_INTRUSIVE") {
            // Example: a width of 600 with a toExclude width of 80 leaves 520.
            campaignDimens.width -= toExclude.width
        }
        sdkInstance.logger.log { "$tag createCustomRatingBar() : Campaign dimensions: $campaignDimens" }
        val params = LinearLayout.LayoutParams(
            /* width = */ campaignDimens.width,
            /* height = */ campaignDimens.height
        )
        ViewEngineUtils.setLayoutGravity(params, parentOrientation, ratingBarStyle)
        val margin = ViewEngineUtils.transformMargin(
            sdkInstance = sdkInstance,
            deviceDimen = viewCreationMeta.deviceDimensions,
            styleMargin = ratingBarStyle.margin
        )
        params.setMargins(
            /* left = */ margin.left,
            /* top = */ margin.top,
            /* right = */ margin.right,
            /* bottom = */ margin.bottom
        )
        ratingBar.layoutParams = params

        val bg = GradientDrawable()
        // Without a border, the plain drawable is still passed on as the background.
        if (ratingBarStyle.border != null) {
            ViewEngineUtils.applyBorder(
                /* border = */ ratingBarStyle.border,
                /* gradientDrawable = */ bg,
                /* scale = */ scale
            )
        }
        ViewEngineUtils.applyBackground(ratingBar, bg, payload.templateType)
        sdkInstance.logger.log { "$tag createCustomRatingBar() : MoECustomRatingBar created successfully." }
        return ratingBar
    }
}
