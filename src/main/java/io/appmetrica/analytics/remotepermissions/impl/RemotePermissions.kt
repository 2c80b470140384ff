package io.appmetrica.analytics.remotepermissions.impl

/** The remote permissions model: the permission names that the remote configuration grants. */
data class RemotePermissions(val permissions: Set<String>)
