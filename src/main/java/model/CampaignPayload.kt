package model

/**
 * A campaign's payload as the backend serves it for display. dismissInterval is in seconds; zero or
 * less keeps the campaign until the user dismisses it.
 */
abstract class CampaignPayload(
    val campaignId: String,
    val campaignName: String,
    val templateType: String,
    val dismissInterval: Long,
    val campaignContext: Map<String, Any>?
)
