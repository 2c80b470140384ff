package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.coreapi.internal.data.ProtobufConverter

class c_2 : ProtobufConverter<a_2, f_2> {

    fun a(model: a_2) = f_2().apply {
        a = model.a.map(String::toByteArray).toTypedArray()
    }

    override fun toModel(protobufState: f_2): a_2 {
        return a(protobufState as f_2)
    }

    /**
     * A missing byte-array field becomes an empty set, and repeated values collapse into one
     * entry.
     */
    fun a(proto: f_2) = a_2(
        proto.a?.map { String(it) }?.toSet() ?: emptySet()
    )

    override fun fromModel(modelState: a_2): f_2 {
        return a(modelState as a_2)
    }
}
