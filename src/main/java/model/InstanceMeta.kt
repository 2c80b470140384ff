package model

/** Who an SDK instance is: its id (the app id), its identifier and whether it is the default one. */
data class InstanceMeta(
    val instanceId: String,
    val identifier: String = instanceId,
    val isDefaultInstance: Boolean = false
)
