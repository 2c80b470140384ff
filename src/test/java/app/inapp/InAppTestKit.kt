package app.inapp

import android.os.Looper
import app.campaign.InAppCampaignData
import app.listeners.SelfHandledListener
import backend.BackendServer
import config.SdkDefaults
import model.SdkInstance
import network.NetworkHandler
import org.json.JSONObject
import rest.RequestType
import testkit.waitFor

/** The backend stand-in and main-thread callbacks, as the in-app tests see them. */
object InAppTestKit {
    fun serve(sdk: SdkInstance, path: String, body: JSONObject) {
        SdkDefaults.baseUrl = BackendServer.start(0)
        NetworkHandler(sdk).execute(RequestType.POST, "inapp/${sdk.instanceMeta.instanceId}/$path", body)
    }

    /** Waits for a self-handled answer; returns it and whether it came on the main thread. */
    fun selfHandled(fetch: (SelfHandledListener) -> Unit): Pair<InAppCampaignData?, Boolean> {
        var answer: Pair<InAppCampaignData?, Boolean>? = null
        fetch(object : SelfHandledListener {
            override fun onSelfHandled(data: InAppCampaignData?) {
                answer = data to (Looper.myLooper() == Looper.getMainLooper())
            }
        })
        return waitFor { answer }
    }
}
