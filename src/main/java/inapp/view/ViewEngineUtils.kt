package inapp.view

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import core.ViewDimension
import enums.Orientation
import model.SdkInstance
import model.Spacing
import style.Border
import style.InAppStyle
import style.Margin

/** Turns a widget's style into pixel sizes, layout params and drawables. */
internal object ViewEngineUtils {

    private const val tag = "InApp_8.5.0_ViewEngineUtils"

    /** The style's width and height, percentages of the device's, in pixels. */
    fun getViewDimension(deviceDimensions: ViewDimension, style: InAppStyle): ViewDimension =
        ViewDimension(
            percentOf(style.width, deviceDimensions.width),
            percentOf(style.height, deviceDimensions.height)
        )

    /** Centres the view across its parent's orientation. */
    fun setLayoutGravity(params: LinearLayout.LayoutParams, parentOrientation: Orientation, style: InAppStyle) {
        params.gravity = when (parentOrientation) {
            Orientation.VERTICAL -> Gravity.CENTER_HORIZONTAL
            Orientation.HORIZONTAL -> Gravity.CENTER_VERTICAL
        }
    }

    /** The style's margins in pixels: left and right of the device width, top and bottom of its height. */
    fun transformMargin(sdkInstance: SdkInstance, deviceDimen: ViewDimension, styleMargin: Margin): Spacing {
        val spacing = Spacing(
            left = percentOf(styleMargin.left, deviceDimen.width),
            right = percentOf(styleMargin.right, deviceDimen.width),
            top = percentOf(styleMargin.top, deviceDimen.height),
            bottom = percentOf(styleMargin.bottom, deviceDimen.height)
        )
        sdkInstance.logger.log { "$tag transformMargin() : Margin: $spacing" }
        return spacing
    }

    fun applyBorder(border: Border, gradientDrawable: GradientDrawable, scale: Float) {
        gradientDrawable.cornerRadius = (border.radius * scale).toFloat()
        gradientDrawable.setStroke((border.width * scale).toInt(), border.color)
    }

    fun applyBackground(view: View, drawable: Drawable, templateType: String) {
        view.background = drawable
    }

    private fun percentOf(percent: Double, total: Int): Int = (percent * total / 100).toInt()
}
