package campaign

/** The part of the SDK whose campaigns the trigger evaluator builds paths for. */
enum class CampaignModule {
    IN_APP
}
