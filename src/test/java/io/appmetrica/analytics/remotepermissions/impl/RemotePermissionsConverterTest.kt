/*
 * Checks that the converter maps a permission set to its nano protobuf message and back, including
 * after encoding the message to bytes and decoding it.
 */
package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.protobuf.nano.MessageNano
import org.junit.Assert.assertEquals
import org.junit.Test

class RemotePermissionsConverterTest {
    private val converter = RemotePermissionsConverter()

    @Test
    fun modelGoesThroughEncodedStateAndBack() {
        val model = RemotePermissions(setOf("ACCESS_FINE_LOCATION", "READ_PHONE_STATE"))
        val bytes = MessageNano.toByteArray(converter.fromModel(model))
        val decoded = MessageNano.mergeFrom(RemotePermissionsProto(), bytes)
        assertEquals(model, converter.toModel(decoded))
    }

    @Test
    fun stateWithoutFieldGivesEmptySet() {
        // Both an empty byte array and a null permissions array convert to an empty set.
        assertEquals(emptySet<String>(), converter.toModel(MessageNano.mergeFrom(RemotePermissionsProto(), ByteArray(0))).permissions)
        assertEquals(emptySet<String>(), converter.toModel(RemotePermissionsProto().apply { permissions = null }).permissions)
    }

    @Test
    fun repeatedValuesCollapse() {
        // The values are encoded as repeated byte strings, and the duplicate A collapses into one
        // set entry.
        val state = RemotePermissionsProto().apply { permissions = arrayOf("A".toByteArray(), "B".toByteArray(), "A".toByteArray()) }
        val decoded = MessageNano.mergeFrom(RemotePermissionsProto(), MessageNano.toByteArray(state))
        assertEquals(setOf("A", "B"), converter.toModel(decoded).permissions)
    }
}
