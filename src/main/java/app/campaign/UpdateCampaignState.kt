/*
 * Records one more showing of a stored campaign. It reads the payload by ID, maps it, and may
 * reject campaigns that are not self-handled. It then stores a last-shown time, writes the
 * incremented state and refreshes the repository cache. A missing campaign returns silently, and
 * exceptions are logged and swallowed.
 */
package app.campaign

import android.content.Context
import model.SdkInstance
import app.inapp.internal.InAppInstanceRegistry
import app.model.CampaignState
import app.repository.PayloadMapper
import app.types.StateUpdateType
import utils.TimeUtils

// Updates the shown state of a campaign; when <selfHandled> is set, only self-handled campaigns
// are updated.
class UpdateCampaignState(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val updateType: StateUpdateType,
    private val campaignId: String,
    private val selfHandled: Boolean,
) {
    private val tag = "InApp_8.5.0_UpdateCampaignState"

    fun update() {
        try {
            sdkInstance.logger.log {
                "$tag update() : Update State: $updateType, Campaign-id:$campaignId"
            }
            val nowSec = TimeUtils.currentSeconds()
            val storage = InAppInstanceRegistry.getRepository(context, sdkInstance)
            // With no stored payload, nothing is written and nothing is logged.
            val payload = storage.getCampaignById(campaignId) ?: return
            val campaign = PayloadMapper().mapToCampaign(payload)
            // This compares against the literal "SELF_HANDLED". When selfHandled is false, every
            // template type passes.
            if (selfHandled && campaign.campaignMeta.templateType != "SELF_HANDLED") {
                sdkInstance.logger.log {
                    "$tag update() : Expected template type was self-handled. " +
                        "Not a self handled campaign will ignore update."
                }
                return
            }
            // This time is written before the campaign state, so it stays stored even if the state
            // write below throws.
            storage.storeLastShownTime(nowSec)
            // For example, a showCount of 2 becomes 3 and the last-shown time becomes nowSec. The
            // expiry is copied unchanged, and the returned count is only logged.
            val count = storage.updateCampaignState(
                CampaignState(
                    campaign.campaignState.showCount + 1L,
                    nowSec,
                    campaign.campaignState.expiryTimeSeconds,
                ),
                campaign.campaignMeta.campaignId,
            )
            storage.refreshCache()
            sdkInstance.logger.log {
                "$tag update() : State Updates: $campaignId, Count: $count"
            }
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) {
                "$tag update() : "
            }
        }
    }
}
