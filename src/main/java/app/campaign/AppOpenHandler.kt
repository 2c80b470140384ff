/*
 * On each app open, this deletes cached HTML campaign assets when the stored last-clear time is
 * old enough and records the new clear time. It then asks the registry's controller to sync
 * campaigns, and after that to process pending ones. Any throwable is logged and swallowed. So a
 * failure while clearing also skips both controller calls.
 */
package app.campaign

import android.content.Context
import model.SdkInstance
import app.inapp.internal.InAppInstanceRegistry
import app.repository.HtmlAssetsCleaner
import app.repository.PayloadMapper
import app.types.InAppType
import utils.TimeUtils

// HTML assets are cleared at most once every 15 * 60 seconds, checked on app open.
class AppOpenHandler(
    private val context: Context,
    private val sdkInstance: SdkInstance,
) {
    private val tag = "InApp_8.5.0_AppOpenHandler"
    private val storage = InAppInstanceRegistry.getRepository(context, sdkInstance)

    fun onAppOpen() {
        try {
            sdkInstance.logger.log {
                "$tag onAppOpen() : Processing app open"
            }
            // One seconds value serves both the due check and the stored clear time, so later
            // checks compare like units.
            val nowSec = TimeUtils.currentSeconds()
            if (isRefreshDue(nowSec)) {
                clearHtmlAssetsCache()
                // The time is stored only after deletion returns. If deletion throws, the old time
                // stays and the clear is retried on the next open.
                storage.storeLastHtmlAssetsClearTime(nowSec)
            }
            InAppInstanceRegistry.getController(sdkInstance).syncCampaigns(context)
            InAppInstanceRegistry.getController(sdkInstance).processPendingCampaigns(context)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag onAppOpen() : "
            }
        }
    }

    private fun clearHtmlAssetsCache() {
        sdkInstance.logger.log {
            "$tag clearHtmlAssetsCache() : clearing html assets"
        }
        // This collects the distinct IDs of HTML-type campaigns across all stored campaigns. If
        // there are none, an empty set is passed on.
        val campaigns =
            PayloadMapper().mapToCampaigns(storage.getAllCampaigns())
                .filter { it.campaignMeta.inAppType == InAppType.HTML }
                .map { it.campaignMeta.campaignId }
                .toSet()
        HtmlAssetsCleaner(context, sdkInstance).deleteAssets(campaigns)
    }

    /**
     * The comparison is strict. With a last clear at 1000 and now at 1900, 1900 < 1900 is false,
     * so the clear is not due; at 1901 it is due.
     */
    private fun isRefreshDue(now: Long): Boolean =
        storage.getLastHtmlAssetsClearTime() + 15L * 60L < now
}
