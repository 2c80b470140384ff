package core

import config.EncryptionConfig
import config.EncryptionSettings
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import app.analytics.AnalyticsHelper
import app.helper.SdkUtils
import app.logging.ConfigLogAdapter
import com.example.shopapp.R
import config.SdkDefaults
import configuration.ConfigUpdater
import app.logging.ContextLogAdapter
import app.logging.Logger
import app.logging.SdkLogAdapter
import app.storage.MigrationHandler
import app.storage.SharedPrefStorageProvider
import app.storage.clearEncryptedStorage
import model.InstanceMeta
import com.moengage.inapp.internal.InAppActivityHolder
import config.InstanceConfig
import environment.LogEnvironment
import initconfig.InitLogConfig
import state.SharedPrefState
import model.SdkInstance
import state.StorageEncryptionState
import utils.CoreUtils
import utils.TimeUtils
import config.SdkConfigBuilder
import java.util.concurrent.atomic.AtomicBoolean

/** Starts the SDK's default instance for the app. */
object SdkInitialiser {
    private val contextAdapterAdded = AtomicBoolean(false)

    /**
     * Registers the default instance, brings its storage to the configured encryption state and sets
     * the log adapters.
     */
    @JvmStatic
    @JvmOverloads
    fun initialise(
        application: Application,
        appId: String,
        encryptionEnabled: Boolean,
        logConfig: InitLogConfig = InitLogConfig()
    ): SdkInstance {
        CoreUtils.getApplicationContext(application)
        LogEnvironment.isDebugBuild = application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        if (contextAdapterAdded.compareAndSet(false, true)) Logger.addAdapter(ContextLogAdapter(application))
        val configBuilder = SdkConfigBuilder(appId)
            .setEncryptionConfig(EncryptionConfig(EncryptionSettings(encryptionEnabled)))
            .setLogConfig(logConfig)
        val sdkInstance = SdkInstance(
            InstanceMeta(appId, appId, isDefaultInstance = true),
            configBuilder,
            InstanceConfig(isEnabled = true, isDefaultInstance = true, timestamp = TimeUtils.currentMillis())
        )
        sdkInstance.logger.addAdapter(SdkLogAdapter(application, sdkInstance))
        sdkInstance.logger.addAdapter(ConfigLogAdapter(logConfig))
        SdkInstanceManager.addInstance(sdkInstance)
        InAppActivityHolder.register(application)
        // A storage built for an instance of the same id before is dropped.
        SharedPrefStorageProvider.removeInstanceStorage(application, sdkInstance)
        updateStorageEncryption(application, sdkInstance)
        return sdkInstance
    }

    /**
     * The core's part: the backend URL setting, the stored remote config, the user's id, and the
     * instance's controller with its lifecycle callbacks. Install or update is the app's to tell
     * (CoreController.trackAppStatus).
     */
    @JvmStatic
    fun startCore(application: Application, sdkInstance: SdkInstance) {
        SdkDefaults.baseUrl = application.getString(R.string.sdk_base_url)
        ConfigUpdater.updateConfig(application, sdkInstance)
        if (SdkUtils.isSdkEnabled(application, sdkInstance)) {
            storageProvider.getComplianceStore(application, sdkInstance).prepareEnable()
        }
        val controller = CoreInstanceProvider.getController(sdkInstance)
        controller.registerLifecycleCallbacks(application)
    }

    /**
     * Compares the stored encryption state with the config: turning encryption on migrates the plain
     * preferences and database, turning it off clears the encrypted ones.
     */
    private fun updateStorageEncryption(context: Context, sdkInstance: SdkInstance) {
        val stateRepository = SharedPrefStorageProvider.getCommonStorageHelper()
        val appId = sdkInstance.instanceMeta.instanceId
        val isEnabled = sdkInstance.sdkConfig.securityConfig.encryptionConfig.isEnabled
        val storedState = stateRepository.getStorageEncryptionState(context, appId)
        if (isEnabled && storedState == StorageEncryptionState.NON_ENCRYPTED) {
            MigrationHandler(context, sdkInstance).migrate(SharedPrefState.NON_ENCRYPTED)
        } else if (isEnabled && stateRepository.getPrefState(context, appId) == SharedPrefState.ENCRYPTED_V1) {
            MigrationHandler(context, sdkInstance).migrateSharedPreference(SharedPrefState.ENCRYPTED_V1)
        } else if (!isEnabled && storedState == StorageEncryptionState.ENCRYPTED) {
            clearEncryptedStorage(context, sdkInstance)
        }
        stateRepository.setStorageEncryptionState(
            context,
            appId,
            if (isEnabled) StorageEncryptionState.ENCRYPTED else StorageEncryptionState.NON_ENCRYPTED
        )
        stateRepository.setPrefState(context, appId, if (isEnabled) SharedPrefState.ENCRYPTED_V2 else SharedPrefState.NON_ENCRYPTED)
    }
}
