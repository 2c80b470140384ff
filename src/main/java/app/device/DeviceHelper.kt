package app.device

import android.content.Context
import android.os.Build

class DeviceInfo(val os: String, val osType: String)

class VersionInfo(val versionName: String, val versionCode: Int)

/** What the device and the app's package say about themselves. */
object DeviceHelper {
    fun getDeviceInfo(context: Context) = DeviceInfo("ANDROID", Build.VERSION.RELEASE ?: "")

    @Suppress("DEPRECATION")
    fun getVersionInfo(context: Context): VersionInfo {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return VersionInfo(packageInfo.versionName ?: "", packageInfo.versionCode)
    }
}
