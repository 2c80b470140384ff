package app.schema

/** Push campaign ids already shown, with their time to live. */
object CampaignListTable {
    fun getColumns() = arrayOf("_id", "campaign_id", "ttl")
}

/** Push campaigns kept to be shown again, with their payload and expiry. */
object PushRepostTable {
    fun getColumns() = arrayOf("_id", "campaign_id", "campaign_payload", "expiry_time")
}
