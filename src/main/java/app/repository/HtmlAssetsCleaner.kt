package app.repository

import android.content.Context
import model.SdkInstance
import java.io.File

/** Deletes the downloaded HTML assets of campaigns. */
class HtmlAssetsCleaner(private val context: Context, private val sdkInstance: SdkInstance) {
    fun deleteAssets(campaignIds: Set<String>) {
        campaignIds.forEach { campaignFolder(context, sdkInstance, it).deleteRecursively() }
    }

    companion object {
        /** The folder that holds one campaign's HTML assets. */
        fun campaignFolder(context: Context, sdkInstance: SdkInstance, campaignId: String) =
            File(context.filesDir, "inapp/html/${sdkInstance.instanceMeta.instanceId}/$campaignId")
    }
}
