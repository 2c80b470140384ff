package assets

import android.content.Context
import android.net.Uri
import model.SdkInstance
import java.io.File
import java.net.URL

/** Keeps each HTML campaign's files in a folder of its own: html_assets/<instance id>/<campaign id>. */
class AssetsManager(private val context: Context, private val sdkInstance: SdkInstance) {

    private val tag = "InApp_8.5.0_AssetsManager"

    fun getAssetsPath(campaignId: String): String = campaignFolder(campaignId).absolutePath

    /**
     * Downloads each URL into the campaign's folder under the URL's file name, so the page loads it
     * by that name. Returns how many were downloaded.
     */
    fun downloadAssets(campaignId: String, urls: Set<String>): Int {
        val folder = campaignFolder(campaignId).apply { mkdirs() }
        return urls.count { url ->
            try {
                val name = Uri.parse(url).lastPathSegment ?: return@count false
                URL(url).openStream().use { input -> File(folder, name).outputStream().use { input.copyTo(it) } }
                true
            } catch (e: Exception) {
                sdkInstance.logger.log(1, e) { "$tag downloadAssets() : $url" }
                false
            }
        }
    }

    private fun campaignFolder(campaignId: String) =
        File(context.filesDir, "html_assets/${sdkInstance.instanceMeta.instanceId}/$campaignId")
}
