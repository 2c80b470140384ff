/*
 * Converts the permission set to and from its protobuf state. Each name is encoded as UTF-8 bytes
 * and decoded back the same way, and fromModel and toModel only hand off to toProto and fromProto.
 */
package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.coreapi.internal.data.ProtobufConverter

class RemotePermissionsConverter : ProtobufConverter<RemotePermissions, RemotePermissionsProto> {

    fun toProto(model: RemotePermissions) = RemotePermissionsProto().apply {
        // Set order becomes array order; the wire form can repeat a name, and fromProto collapses
        // repeats again.
        permissions = model.permissions.map(String::toByteArray).toTypedArray()
    }

    override fun toModel(protobufState: RemotePermissionsProto): RemotePermissions {
        return fromProto(protobufState)
    }

    /**
     * A missing byte-array field becomes an empty set, and repeated values collapse into one
     * entry.
     */
    fun fromProto(proto: RemotePermissionsProto) = RemotePermissions(
        proto.permissions?.map { String(it) }?.toSet() ?: emptySet()
    )

    override fun fromModel(modelState: RemotePermissions): RemotePermissionsProto {
        return toProto(modelState)
    }
}
