/*
 * Storage contract for the trigger evaluator. It covers campaign paths as CampaignEntity rows,
 * read, updated or deleted by campaign id or by module, a module's job ids, and the last scheduled
 * job id.
 */
package repository

import campaign.CampaignModule
import entity.CampaignEntity

/** The evaluator's campaign paths and last job id on the device. */
interface LocalRepository {
    fun getActiveCampaignsForModule(module: CampaignModule): List<CampaignEntity>
    fun isCampaignPathExist(campaignId: String): Boolean
    fun getAllJobIdsForModule(module: CampaignModule): List<Int>
    fun saveCampaign(campaignEntity: CampaignEntity)
    fun updateCampaign(campaignEntity: CampaignEntity)
    fun updateExpiryTimeForCampaign(campaignId: String, expiryTime: Long)
    fun saveLastScheduledJobId(jobId: Int)
    fun getLastScheduledJobId(): Int
    fun deleteAllCampaignsForModule(module: CampaignModule)
    fun deleteCampaign(campaignId: String)
}
