package app.helper

import android.content.Context
import core.CoreRepository
import model.SdkInstance

/** Facts about the SDK itself and the state of an instance. */
object SdkUtils {
    /** The version of this SDK, sent with install and default event attributes. */
    private const val SDK_VERSION = 10000

    fun getSdkVersion(): Int = SDK_VERSION

    /** The instance's SDK status (feature store) and its remote config both enabled. */
    fun isSdkEnabled(context: Context, sdkInstance: SdkInstance): Boolean =
        CoreRepository.getFeatureStore(context, sdkInstance).getFeatureStatus().isEnabled() && sdkInstance.remoteConfig.isEnabled

    /** The user has an id on this device (given when the SDK is enabled, dropped with the user). */
    fun isUserRegistered(context: Context, sdkInstance: SdkInstance): Boolean =
        CoreRepository.getComplianceStore(context, sdkInstance).getUserId() != null
}
