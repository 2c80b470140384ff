package model

/** The campaign a shown in-app view belongs to. */
open class InAppConfigMeta(
    val campaignId: String,
    val campaignName: String,
    val campaignContext: Map<String, Any>?,
)
