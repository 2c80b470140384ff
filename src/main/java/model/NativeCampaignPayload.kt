package model

/** The payload of a campaign built from native widgets. */
class NativeCampaignPayload(
    campaignId: String,
    campaignName: String,
    templateType: String,
    dismissInterval: Long,
    campaignContext: Map<String, Any>?
) : CampaignPayload(campaignId, campaignName, templateType, dismissInterval, campaignContext)
