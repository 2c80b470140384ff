package model

/** The payload of a campaign built from native widgets. */
class NativeCampaignPayload(
    campaignId: String,
    campaignName: String,
    templateType: String,
    dismissInterval: Long
) : CampaignPayload(campaignId, campaignName, templateType, dismissInterval)
