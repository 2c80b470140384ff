package entity

import campaign.CampaignModule
import model.EnrichedEvent
import org.json.JSONObject

/** A row of TRIGGERED_CAMPAIGN_PATHS. */
data class CampaignEntity(
    val campaignId: String,
    val module: CampaignModule,
    val campPath: JSONObject,
    val primaryEventTime: Long,
    val campaignExpiryTime: Long,
    val timeForNextEvent: Long,
    val jobId: Int,
    val primaryEvent: EnrichedEvent?
)
