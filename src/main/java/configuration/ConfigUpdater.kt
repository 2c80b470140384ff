package configuration

import android.content.Context
import config.FenlaVelConfig
import config.RemoteConfig
import core.CoreRepository
import model.SdkInstance
import org.json.JSONObject
import utils.strings

/** Puts the remote config kept in the data store into the instance. */
object ConfigUpdater {

    /** The stored config JSON, e.g. {"isEnabled": true, "whitelistedEvents": ["PURCHASE"]}; none gives the defaults. */
    fun updateConfig(context: Context, sdkInstance: SdkInstance) {
        val json = JSONObject(CoreRepository.getDataStore(context, sdkInstance).getRemoteConfig() ?: "{}")
        val whitelistedEvents = json.optJSONArray("whitelistedEvents")?.strings()?.toSet() ?: emptySet()
        sdkInstance.configurationProvider.setRemoteConfig(
            RemoteConfig(json.optBoolean("isEnabled", true), FenlaVelConfig(whitelistedEvents))
        )
    }

    /** After stored data was cleared the instance runs on the config that is left. */
    fun applyComplianceChanges(context: Context, sdkInstance: SdkInstance) = updateConfig(context, sdkInstance)
}
