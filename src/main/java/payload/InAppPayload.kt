package payload

import app.model.CampaignState
import org.json.JSONObject

/** A campaign kept on the device: its served JSON and its state. */
data class InAppPayload(val campaignId: String, val campaignJson: JSONObject, val state: CampaignState)
