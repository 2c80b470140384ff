package core

import android.content.Context
import app.storage.SharedPrefStorageProvider
import app.storage.SharedStorage
import listeners.DeleteUserListener
import model.SdkInstance
import model.SdkStatus
import network.NetworkHandler
import org.json.JSONObject
import rest.RequestType
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** The instance's stores: the data store ([CoreRepository]) and the ones beside it. */
internal val storageProvider = CoreRepository

/** The user's identity on this device: kept by GDPR clearing, dropped by any other. */
class ComplianceStore internal constructor(private val preferences: SharedStorage) {
    fun getUserId(): String? = preferences.getString("user_id", null)

    /** Gives the user an id before the SDK is enabled, unless one is kept. */
    fun prepareEnable() {
        if (getUserId() == null) preferences.putString("user_id", UUID.randomUUID().toString())
    }

    fun clearData() = preferences.removeKey("user_id")
}

/** The SDK status of each instance in the app-wide storage, for every module to read. */
class FeatureStore internal constructor(context: Context, private val sdkInstance: SdkInstance) {
    private val storage = SharedPrefStorageProvider.getCommonStorage(context)
    private val key = "feature_status_${sdkInstance.instanceMeta.instanceId}"

    fun getFeatureStatus() = SdkStatus(storage.getBoolean(key, true))

    fun setFeatureStatus(sdkStatus: SdkStatus) = storage.putBoolean(key, sdkStatus.isEnabled())
}

/** Deletes the user on the backend and, when it answers, on the device. */
class UserStore internal constructor(private val sdkInstance: SdkInstance) {
    fun deleteUser(context: Context, listener: DeleteUserListener) {
        val body = JSONObject().put("user_id", storageProvider.getComplianceStore(context, sdkInstance).getUserId())
            .putOpt("unique_id", storageProvider.getDataStore(context, sdkInstance).getUniqueId())
        val isSuccess = NetworkHandler(sdkInstance).execute(RequestType.POST, "v1/user/delete", body).isSuccess()
        if (isSuccess) {
            storageProvider.getDataStore(context, sdkInstance).clearData()
            storageProvider.getComplianceStore(context, sdkInstance).clearData()
        }
        listener.onResult(isSuccess)
    }
}

/** Tells the listeners that the data-tracking preference changed. */
class ChangeNotifier internal constructor() {
    private val listeners = CopyOnWriteArrayList<(Context) -> Unit>()

    fun addListener(listener: (Context) -> Unit) {
        listeners.add(listener)
    }

    fun notifyChange(context: Context) = listeners.forEach { it(context) }
}

class ChangeStore internal constructor() {
    private val notifier = ChangeNotifier()

    fun getNotifier() = notifier
}

/** Compliance writes apply only to an enabled instance whose remote config is enabled. */
internal object FenlaVelValidator {
    fun isValid(context: Context, sdkInstance: SdkInstance): Boolean =
        sdkInstance.dataProvider.config.isEnabled && sdkInstance.remoteConfig.isEnabled
}
