package app.inapp.internal

import android.content.Context
import com.moengage.inapp.internal.InAppController
import core.CoreRepository
import delivery.DeliveryHandler
import delivery.InAppStore
import local.InAppLocalDataSource
import model.SdkInstance
import remote.InAppApiService
import remote.InAppRemoteDataSource
import repository.InAppManager
import repository.InAppRepository
import utils.CoreUtils

/**
 * Holds one object of each kind per SDK instance, keyed by instanceMeta.instanceId. Each getter
 * creates its object on first use and returns the same one afterwards.
 */
internal object InAppInstanceRegistry {
    private var restClients: MutableMap<String, InAppRestClient> = mutableMapOf()
    private val controllers: MutableMap<String, InAppController> = mutableMapOf()
    private val repositories: MutableMap<String, InAppRepository> = mutableMapOf()
    private val managers: MutableMap<String, InAppManager> = mutableMapOf()
    private val deliveryHandlers: MutableMap<String, DeliveryHandler> = mutableMapOf()
    private val stores: MutableMap<String, InAppStore> = mutableMapOf()
    private val sessionHandlers: MutableMap<String, SessionHandler> = mutableMapOf()

    /**
     * Provides the object of InAppManager corresponding to the provided SDK instance
     *
     * @param sdkInstance SdkInstance: The corresponding SDK instance whose InAppManager
     * is required
     *
     * @return InAppManager
     */
    fun getManager(sdkInstance: SdkInstance): InAppManager {
        // Reads without the lock first, then checks again under the class lock. Two threads that
        // both miss the first read still create only one InAppManager per instance ID.
        return managers[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            InAppInstanceRegistry::class.java
        ) {
            managers[sdkInstance.instanceMeta.instanceId]
                ?: InAppManager().also {
                    managers[sdkInstance.instanceMeta.instanceId] = it
                }
        }
    }

    /**
     * Returns the live map, not a copy. Callers see later additions and can change the cached
     * entries.
     */
    fun getManagers(): MutableMap<String, InAppManager> {
        return managers
    }

    /**
     * Returns all the initialised InAppController objects
     *
     * @return MutableMap<String, InAppController>: A map of InAppController objects in corresponding
     * to its instance ID
     *
     */
    fun getControllers(): MutableMap<String, InAppController> {
        // Returns the live map, not a copy.
        return controllers
    }

    /**
     * Provides the object of InAppController corresponding to the provided SDK instance
     *
     * @param sdkInstance SdkInstance: The corresponding SDK instance whose InAppController
     * is required
     *
     * @return InAppController
     */
    fun getController(sdkInstance: SdkInstance): InAppController {
        return controllers[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            InAppInstanceRegistry::class.java
        ) {
            controllers[sdkInstance.instanceMeta.instanceId]
                ?: InAppController(sdkInstance).also {
                    controllers[sdkInstance.instanceMeta.instanceId] = it
                }
        }
    }

    /**
     * Provides the object of RestClient corresponding to the provided SDK instance
     *
     * @param sdkInstance SdkInstance: The corresponding SDK instance whose InAppRestClient
     * is required
     *
     * @return InAppRestClient object
     */
    fun getRestClient(sdkInstance: SdkInstance): InAppRestClient {
        return restClients[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            InAppInstanceRegistry::class.java
        ) {
            restClients[sdkInstance.instanceMeta.instanceId]
                ?: InAppRestClient(sdkInstance).also {
                    restClients[sdkInstance.instanceMeta.instanceId] = it
                }
        }
    }

    /**
     * Provides the object of InAppRepository corresponding to the provided SDK instance
     *
     * @param sdkInstance SdkInstance: The corresponding SDK instance whose InAppRepository
     * is required
     *
     * @return InAppRepository object
     */
    fun getRepository(context: Context, sdkInstance: SdkInstance): InAppRepository {
        // Resolved before taking the lock. The data sources get this context from
        // CoreUtils.getApplicationContext, not the caller's context.
        val appContext = CoreUtils.getApplicationContext(context)
        return repositories[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            InAppInstanceRegistry::class.java
        ) {
            // The repository combines a local source backed by the instance's data store with a
            // remote source whose InAppApiService uses the instance's meta store.
            repositories[sdkInstance.instanceMeta.instanceId]
                ?: InAppRepository(
                    InAppLocalDataSource(
                        appContext,
                        CoreRepository.getDataStore(appContext, sdkInstance),
                        sdkInstance
                    ),
                    InAppRemoteDataSource(
                        sdkInstance,
                        InAppApiService(
                            sdkInstance,
                            CoreRepository.getMetaStore(appContext, sdkInstance)
                        )
                    ),
                    sdkInstance
                ).also {
                    repositories[sdkInstance.instanceMeta.instanceId] = it
                }
        }
    }

    /**
     * Provides the object of [DeliveryHandler] corresponding to the provided SDK instance
     *
     * @param sdkInstance SdkInstance: The corresponding SDK instance whose [DeliveryHandler]
     * is required
     *
     * @return [DeliveryHandler] object
     */
    fun getDeliveryHandler(sdkInstance: SdkInstance): DeliveryHandler {
        // The same check, lock, check again pattern as the other getters, written out in steps.
        val existingHandler = deliveryHandlers[sdkInstance.instanceMeta.instanceId]
        if (existingHandler != null) {
            return existingHandler
        }
        return synchronized(InAppInstanceRegistry::class.java) {
            deliveryHandlers[sdkInstance.instanceMeta.instanceId]
                ?: DeliveryHandler(sdkInstance).also {
                    deliveryHandlers[sdkInstance.instanceMeta.instanceId] = it
                }
        }
    }

    /**
     * Provides the object of InAppStore corresponding to the provided SDK instance
     *
     * @param sdkInstance SdkInstance: The corresponding SDK instance whose InAppStore
     * is required
     *
     * @return InAppStore object
     */
    fun getStore(sdkInstance: SdkInstance): InAppStore {
        return stores[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            InAppInstanceRegistry::class.java
        ) {
            stores[sdkInstance.instanceMeta.instanceId]
                ?: InAppStore(sdkInstance).also {
                    stores[sdkInstance.instanceMeta.instanceId] = it
                }
        }
    }

    /**
     * Provides the object of [SessionHandler] corresponding to the provided SDK instance
     *
     * @param context [Context]: The context
     * @param sdkInstance [SdkInstance]: The corresponding SDK instance whose [SessionHandler]
     * is required
     *
     * @return [SessionHandler] object
     */
    fun getSessionHandler(context: Context, sdkInstance: SdkInstance): SessionHandler {
        // Locks on the sessionHandlers map rather than the class lock used by the other getters.
        // Unlike getRepository, the caller's context is passed through unchanged.
        return sessionHandlers[sdkInstance.instanceMeta.instanceId] ?: synchronized(
            sessionHandlers
        ) {
            sessionHandlers[sdkInstance.instanceMeta.instanceId]
                ?: SessionHandler(context, sdkInstance).also {
                    sessionHandlers[sdkInstance.instanceMeta.instanceId] = it
                }
        }
    }
}
