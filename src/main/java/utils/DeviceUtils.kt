package utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import core.ViewDimension
import model.ViewCreationMeta

object DeviceUtils {

    /** True when the device has a web view implementation. */
    fun isWebViewSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_WEBVIEW)

    fun isLandscapeMode(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** The activity's screen size and the system bars' heights, which in-app views are measured against. */
    fun getViewCreationMeta(activity: Activity): ViewCreationMeta {
        val metrics = activity.resources.displayMetrics
        return ViewCreationMeta(
            ViewDimension(metrics.widthPixels, metrics.heightPixels),
            systemDimension(activity, "status_bar_height"),
            systemDimension(activity, "navigation_bar_height")
        )
    }

    private fun systemDimension(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
