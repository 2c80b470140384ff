package core

import android.content.Context
import app.logging.LogBatcher
import model.SdkInstance

/** One log batcher and one repository per SDK instance. */
object CoreInstanceProvider {
    private val logBatchers = mutableMapOf<String, LogBatcher>()
    private val repositories = mutableMapOf<String, CoreRepository>()

    @Synchronized
    fun getLogBatcher(context: Context, sdkInstance: SdkInstance): LogBatcher =
        logBatchers.getOrPut(sdkInstance.instanceMeta.instanceId) { LogBatcher(context.applicationContext, sdkInstance) }

    @Synchronized
    fun getRepository(context: Context, sdkInstance: SdkInstance): CoreRepository =
        repositories.getOrPut(sdkInstance.instanceMeta.instanceId) { CoreRepository(context.applicationContext, sdkInstance) }
}
