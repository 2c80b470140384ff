/*
 * Pulls the app's SDK config with a GET on a path keyed by the app id. On success it stores the
 * response body and the sync time in the instance's data store, then applies the config through
 * ConfigUpdater.
 */
package sync

import android.content.Context
import configuration.ConfigUpdater
import core.CoreRepository
import model.SdkInstance
import network.NetworkHandler
import rest.RequestType
import utils.TimeUtils

/** Fetches the instance's remote config from the backend, keeps it and applies it. */
class ConfigSyncer {
    fun sync(context: Context, sdkInstance: SdkInstance): Boolean {
        val response = NetworkHandler(sdkInstance).execute(RequestType.GET, "v1/sdkconfig/${sdkInstance.meta.appId}")
        // On a failed response nothing is written or applied.
        if (!response.isSuccess()) {
            sdkInstance.logger.log { "Core_ConfigSyncer sync() : config not received" }
            return false
        }
        val dataStore = CoreRepository.getDataStore(context, sdkInstance)
        dataStore.setRemoteConfig(response.getData())
        dataStore.setLastConfigSyncTime(TimeUtils.currentMillis())
        ConfigUpdater.updateConfig(context, sdkInstance)
        return true
    }
}
