package schema

/** Columns of TRIGGERED_CAMPAIGN_PATHS in table order: CampaignEntityMapper reads them by position. */
object CampaignPathColumns {
    fun all() = arrayOf(
        "_id",
        "campaign_id",
        "module",
        "trigger_campaign_path",
        "primary_event_time",
        "campaign_expiry_time",
        "time_for_secondary_event",
        "job_id",
        "last_primary_event"
    )
}
