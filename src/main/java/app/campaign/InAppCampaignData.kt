package app.campaign

import model.InAppData

/** A self-handled campaign for the app to show itself: the campaign and the content it serves. */
data class InAppCampaignData(val campaign: InAppData, val payload: String)
