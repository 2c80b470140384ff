package core

import model.SdkInstance

/** The SDK instances of the app, keyed by instance id (the app id). */
object SdkInstanceManager {
    private val instances = LinkedHashMap<String, SdkInstance>()

    @Synchronized
    fun addInstance(sdkInstance: SdkInstance) {
        // Re-adding moves an instance last, so the latest started default instance is the default.
        instances.remove(sdkInstance.instanceMeta.instanceId)
        instances[sdkInstance.instanceMeta.instanceId] = sdkInstance
    }

    @Synchronized
    fun getAllInstances(): Map<String, SdkInstance> = LinkedHashMap(instances)

    @Synchronized
    fun getSdkInstance(appId: String): SdkInstance? = instances[appId]

    @Synchronized
    fun getDefaultSdkInstance(): SdkInstance? = instances.values.lastOrNull { it.instanceMeta.isDefaultInstance }

    @Synchronized
    fun getSdkInstanceByName(name: String?): SdkInstance? =
        if (name == null) getDefaultSdkInstance() else instances.values.firstOrNull { it.instanceMeta.identifier == name }
}

typealias SdkRegistry = SdkInstanceManager
