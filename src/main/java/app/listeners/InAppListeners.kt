package app.listeners

import app.campaign.InAppCampaignData

/** Handed in by the app; told of in-app interactions. */
interface InteractionListener

/** Handed in by the app; told of nudges. */
interface NudgeListener

/** Handed in by the app; receives a self-handled campaign, or null when there is none. */
interface SelfHandledListener {
    fun onSelfHandled(data: InAppCampaignData?)
}
