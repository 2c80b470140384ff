package trigger.evaluator

import android.content.Context
import core.CoreInstanceProvider
import model.SdkInstance
import repository.LocalRepositoryImpl

/** One evaluator cache per SDK instance, and the repository over the instance's storage. */
object RepositoryProvider {
    private val caches = mutableMapOf<String, EvaluatorCache>()

    @Synchronized
    fun getCache(sdkInstance: SdkInstance): EvaluatorCache =
        caches.getOrPut(sdkInstance.instanceMeta.instanceId) { EvaluatorCache() }

    /** Built on each use over the instance's current storage, which a migration replaces. */
    fun getRepository(context: Context, sdkInstance: SdkInstance) = EvaluatorRepository(
        LocalRepositoryImpl(context, CoreInstanceProvider.getRepository(context, sdkInstance).dataAccessor, sdkInstance)
    )
}
