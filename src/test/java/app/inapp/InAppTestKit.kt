package app.inapp

import android.os.Looper
import app.campaign.InAppCampaignData
import app.listeners.SelfHandledListener
import backend.BackendServer
import columns.DataPointColumns
import config.SdkDefaults
import core.CoreRepository
import model.SdkInstance
import network.NetworkHandler
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import query.QueryParams
import rest.RequestType
import storage.EntityMapper

/** The backend stand-in, tracked events and main-thread callbacks, as the tests see them. */
object InAppTestKit {
    private val app = RuntimeEnvironment.getApplication()

    fun serve(sdk: SdkInstance, path: String, body: JSONObject) {
        SdkDefaults.baseUrl = BackendServer.start(0)
        NetworkHandler(sdk).execute(RequestType.POST, "inapp/${sdk.instanceMeta.instanceId}/$path", body)
    }

    fun events(sdk: SdkInstance): List<JSONObject> {
        val cursor = CoreRepository.getDataStore(app, sdk).dataAccessor.databaseAdapter()
            .query("DATAPOINTS", QueryParams(DataPointColumns.all(), null))!!
        val mapper = EntityMapper(app, sdk)
        return cursor.use { c -> generateSequence { if (c.moveToNext()) JSONObject(mapper.toDataPoint(c).details) else null }.toList() }
    }

    /** Waits for a self-handled answer; returns it and whether it came on the main thread. */
    fun selfHandled(fetch: (SelfHandledListener) -> Unit): Pair<InAppCampaignData?, Boolean> {
        var answer: Pair<InAppCampaignData?, Boolean>? = null
        fetch(object : SelfHandledListener {
            override fun onSelfHandled(data: InAppCampaignData?) {
                answer = data to (Looper.myLooper() == Looper.getMainLooper())
            }
        })
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            answer?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer")
    }
}
