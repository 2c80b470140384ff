/*
 * Caches per-instance objects in four maps keyed by SdkInstance and creates each one on its first
 * request. Every getter is synchronized on this object, so concurrent first calls for one instance
 * still build only one batcher, repository, change store or controller.
 */
package core

import android.content.Context
import app.logging.LogBatcher
import model.SdkInstance

/** One log batcher and one repository per SDK instance (an instance started again gets new ones). */
object CoreInstanceProvider {
    private val logBatchers = mutableMapOf<SdkInstance, LogBatcher>()
    private val repositories = mutableMapOf<SdkInstance, CoreRepository>()

    /**
     * Only the application context is stored, so a cached batcher or repository never keeps the
     * caller's Activity alive.
     */
    @Synchronized
    fun getLogBatcher(context: Context, sdkInstance: SdkInstance): LogBatcher =
        logBatchers.getOrPut(sdkInstance) { LogBatcher(context.applicationContext, sdkInstance) }

    @Synchronized
    fun getRepository(context: Context, sdkInstance: SdkInstance): CoreRepository =
        repositories.getOrPut(sdkInstance) { CoreRepository(context.applicationContext, sdkInstance) }

    private val changeStores = mutableMapOf<SdkInstance, ChangeStore>()
    private val controllers = mutableMapOf<SdkInstance, CoreController>()

    @Synchronized
    fun getChangeStore(sdkInstance: SdkInstance): ChangeStore = changeStores.getOrPut(sdkInstance) { ChangeStore() }

    @Synchronized
    fun getController(sdkInstance: SdkInstance): CoreController = controllers.getOrPut(sdkInstance) { CoreController(sdkInstance) }
}
