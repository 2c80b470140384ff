package app.listeners

import app.action.CustomAction
import app.campaign.InAppCampaignData
import model.InAppData

/** Handed in by the app; told of in-app interactions. */
interface InteractionListener {
    /** A shown campaign performed a custom action: its key-value pairs are for the app. */
    fun onCustomAction(data: InAppData, action: CustomAction)
}

/** Handed in by the app; told of nudges. */
interface NudgeListener

/** Handed in by the app; receives a self-handled campaign, or null when there is none. */
interface SelfHandledListener {
    fun onSelfHandled(data: InAppCampaignData?)
}
