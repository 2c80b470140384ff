/*
 * Turns the SDK's enable/disable state, a stored FenlaVel flag and compliance-driven data clearing
 * into writes on per-instance storage obtained from storageProvider. The public entry points
 * (enableSdk, disableSdk, enableFenlaVel, disableFenlaVel, updateSdkState) read the current stored
 * status first and return early or skip notification depending on it. Status writes happen either
 * on the caller's thread or on sdkInstance.taskHandler, while clearing of stored data is always
 * submitted to the task handler. Most FenlaVel writes are gated by FenlaVelValidator.isValid and
 * silently do nothing when it returns false.
 */
package core

import android.content.Context
import config.InstanceConfig
import configuration.ConfigUpdater
import model.ComplianceType
import model.SdkInstance
import model.SdkStatus
import state.SdkState

internal class ComplianceHelper(private val sdkInstance: SdkInstance) {

    private val tag = "Core_ComplianceHelper"

    /**
     * Re-enters updateFeatureStatus with isAsync false, so once it runs on the task handler it
     * writes the stores directly instead of submitting again.
     */
    private fun updateFeatureStatusSync(context: Context, sdkStatus: SdkStatus) {
        updateFeatureStatus(context, sdkStatus, false)
    }

    /**
     * Clears the stored data; for compliance types other than GDPR the compliance store is cleared as well.
     */
    private fun applyComplianceType(context: Context, complianceType: ComplianceType) {
        try {
            sdkInstance.logger.log { "$tag clearData() : " }

            storageProvider.getDataStore(context, sdkInstance).clearData()

            if (complianceType != ComplianceType.GDPR) {
                storageProvider.getComplianceStore(context, sdkInstance).clearData()
            }

            // Runs only after the stores are cleared, so config changes are applied to already
            // emptied storage; any failure here or above is logged at level 1 and not rethrown.
            ConfigUpdater.applyComplianceChanges(context, sdkInstance)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag clearData() : " }
        }
    }

    /**
     * Runs on whatever thread calls it; stopFenlaVelAsync is what moves it onto the task handler.
     */
    private fun resetFenlaVelAsync(context: Context) {
        if (FenlaVelValidator.isValid(context, sdkInstance).not()) {
            return
        }
        storageProvider.getDataStore(context, sdkInstance).setFenlaVel(false)
    }

    /**
     * Despite its name, this writes false to the SDK-enabled flag when the validator passes;
     * refreshFenlaVelAsync submits it to the task handler.
     */
    private fun clearSdkDisabledAsync(context: Context) {
        if (FenlaVelValidator.isValid(context, sdkInstance).not()) {
            return
        }
        storageProvider.getDataStore(context, sdkInstance).setSdkEnabled(false)
    }

    /**
     * Replaces the instance config with a copy that keeps isEnabled and timestamp but always sets
     * isDefaultInstance to false, then queues the enabled-flag write through refreshFenlaVelAsync.
     */
    internal fun updateInstanceConfig(context: Context) {
        sdkInstance.logger.log { "$tag updateInstanceConfig() : " }
        ConfigUpdater.updateConfig(context, sdkInstance)
        sdkInstance.dataProvider.updateConfig(
            InstanceConfig(
                isEnabled = sdkInstance.dataProvider.config.isEnabled,
                isDefaultInstance = false,
                timestamp = sdkInstance.dataProvider.config.timestamp
            )
        )
        refreshFenlaVelAsync(context)
    }

    /**
     * Passes isAsyncOperation as false, so the status writes finish before this returns; in the
     * DISABLED case the data clearing is still queued.
     */
    internal fun updateSdkState(context: Context, sdkState: SdkState) {
        sdkInstance.logger.log { "$tag updateSdkState(): $sdkState" }
        when (sdkState) {
            SdkState.ENABLED -> {
                enableSdk(context, false)
            }
            SdkState.DISABLED -> {
                disableSdk(context, false)
            }
        }
    }

    /**
     * Runs [applyComplianceType] on the task handler.
     */
    internal fun applyComplianceAsync(context: Context, complianceType: ComplianceType) {
        sdkInstance.taskHandler.submit {
            applyComplianceType(context, complianceType)
        }
    }

    internal fun stopFenlaVelAsync(context: Context) {
        sdkInstance.taskHandler.submit {
            resetFenlaVelAsync(context)
        }
    }

    internal fun refreshFenlaVelAsync(context: Context) {
        sdkInstance.taskHandler.submit {
            clearSdkDisabledAsync(context)
        }
    }

    internal fun disableFenlaVel(context: Context) {
        try {
            sdkInstance.logger.log { "$tag disableFenlaVel() : " }

            // Read before the preference is changed so the notification below can depend on the
            // state prior to this call.
            val initialTrackingState = storageProvider.getDataStore(context, sdkInstance)
                .getFenlaVelStatus()
                .isEnabled()

            setFenlaVelPref(context, true)

            updateInstanceConfig(context)

            // GDPR clearing empties only the data store and leaves the compliance store intact.
            applyComplianceAsync(context, ComplianceType.GDPR)

            // Notification fires only when the status read before the write was not enabled.
            if (initialTrackingState == false) {
                notifyFenlaVelChange(context, sdkInstance)
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag disableFenlaVel() : " }
        }
    }

    internal fun disableSdk(context: Context, isAsyncOperation: Boolean = true) {
        try {
            sdkInstance.logger.log { "$tag disableSdk(): isAsyncOperation: $isAsyncOperation" }

            // Makes repeated disable calls no-ops, so data is not cleared again once the stored
            // status is already disabled.
            if (storageProvider.getDataStore(context, sdkInstance).getSdkStatus().isEnabled().not()) {
                sdkInstance.logger.log { "$tag disableSdk(): SDK Already Disabled" }
                return
            }
            updateFeatureStatus(context, SdkStatus(false), isAsyncOperation)
            // OTHER clears both the data store and the compliance store on the task handler.
            applyComplianceAsync(context, ComplianceType.OTHER)
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag disableSdk() : " }
        }
    }

    internal fun startFenlaVelAsync(context: Context) {
        sdkInstance.taskHandler.submit {
            setFenlaVelAsync(context)
        }
    }

    /**
     * Mirror of resetFenlaVelAsync, writing true instead of false; runs wherever it is called,
     * normally through startFenlaVelAsync.
     */
    private fun setFenlaVelAsync(context: Context) {
        if (FenlaVelValidator.isValid(context, sdkInstance).not()) {
            return
        }
        storageProvider.getDataStore(context, sdkInstance).setFenlaVel(true)
    }

    internal fun stopSdkAsync(context: Context) {
        sdkInstance.taskHandler.submit {
            setSdkEnabledAsync(context)
        }
    }

    /**
     * Writes false to the SDK-enabled flag only when the validator passes; stopSdkAsync submits it
     * to the task handler.
     */
    private fun setSdkEnabledAsync(context: Context) {
        if (FenlaVelValidator.isValid(context, sdkInstance).not()) {
            return
        }
        storageProvider.getDataStore(context, sdkInstance).setSdkEnabled(false)
    }

    internal fun enableFenlaVel(context: Context) {
        try {
            sdkInstance.logger.log { "$tag enableFenlaVel() : " }
            val initialTrackingState = storageProvider.getDataStore(context, sdkInstance)
                .getFenlaVelStatus()
                .isEnabled()

            setFenlaVelPref(context, false)

            // Unlike disableFenlaVel, this notifies only when the status read before the write was
            // enabled.
            if (initialTrackingState) {
                notifyFenlaVelChange(context, sdkInstance)
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag enableFenlaVel() : " }
        }
    }

    internal fun enableSdk(context: Context, isAsyncOperation: Boolean = true) {
        try {
            sdkInstance.logger.log { "$tag enableSdk(): isAsyncOperation: $isAsyncOperation" }
            if (storageProvider.getDataStore(context, sdkInstance).getSdkStatus().isEnabled()) {
                sdkInstance.logger.log { "$tag enableSdk(): SDK Already Enabled" }
                return
            }

            // prepareEnable runs on the calling thread before the status update, so it has
            // completed even when the status write itself is deferred to the task handler.
            storageProvider.getComplianceStore(context, sdkInstance).prepareEnable()
            updateFeatureStatus(
                context = context,
                sdkStatus = SdkStatus(true),
                isAsync = isAsyncOperation
            )
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag enableSdk() : " }
        }
    }

    /**
     * The notifier comes from the change store of the passed instance, which in practice is the
     * same sdkInstance field.
     */
    private fun notifyFenlaVelChange(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "$tag notifyFenlaVelPreferenceChange() : " }
        storageProvider.getChangeStore(sdkInstance).getNotifier().notifyChange(context)
    }

    private fun setFenlaVelPref(context: Context, enabled: Boolean) {
        if (FenlaVelValidator.isValid(context, sdkInstance).not()) {
            return
        }
        storageProvider.getDataStore(context, sdkInstance).setFenlaVelPreference(enabled)
    }

    /**
     * When isAsync is true, the work is submitted and comes back here through
     * updateFeatureStatusSync with isAsync false. The data store is written before the feature
     * store, and neither write is inside a try block here, so a failure in the first skips the
     * second.
     */
    private fun updateFeatureStatus(context: Context, sdkStatus: SdkStatus, isAsync: Boolean) {
        sdkInstance.logger.log { "$tag updateFeatureStatus(): $sdkStatus, $isAsync" }
        if (isAsync) {
            sdkInstance.taskHandler.submit {
                updateFeatureStatusSync(context, sdkStatus)
            }
        } else {
            storageProvider.getDataStore(context, sdkInstance).setSdkStatus(sdkStatus)
            storageProvider.getFeatureStore(context, sdkInstance).setFeatureStatus(sdkStatus)
        }
    }
}
