package app.model

/** How often and when a campaign was last shown on this device. */
data class CampaignState(val showCount: Long, val lastShowTime: Long, val expiryTimeSeconds: Long)
