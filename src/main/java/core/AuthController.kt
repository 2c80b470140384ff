package core

import android.content.Context
import model.SdkInstance

/** Ends the user's session: the next user starts with no tracked data and a new id. */
class AuthController internal constructor(private val sdkInstance: SdkInstance) {

    fun logout(context: Context, isForcedLogout: Boolean) {
        sdkInstance.logger.log { "Core_AuthController logout() : forced: $isForcedLogout" }
        storageProvider.getDataStore(context, sdkInstance).clearData()
        val complianceStore = storageProvider.getComplianceStore(context, sdkInstance)
        complianceStore.clearData()
        complianceStore.prepareEnable()
    }
}
