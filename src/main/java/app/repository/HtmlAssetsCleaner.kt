package app.repository

import android.content.Context
import assets.AssetsManager
import model.SdkInstance
import java.io.File

/** Deletes the downloaded HTML assets of campaigns. */
class HtmlAssetsCleaner(private val context: Context, private val sdkInstance: SdkInstance) {
    fun deleteAssets(campaignIds: Set<String>) {
        val assetsManager = AssetsManager(context, sdkInstance)
        campaignIds.forEach { File(assetsManager.getAssetsPath(it)).deleteRecursively() }
    }
}
