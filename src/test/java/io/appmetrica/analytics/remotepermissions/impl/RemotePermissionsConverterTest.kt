package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.protobuf.nano.MessageNano
import org.junit.Assert.assertEquals
import org.junit.Test

class RemotePermissionsConverterTest {
    private val converter = c_2()

    @Test
    fun modelGoesThroughEncodedStateAndBack() {
        val model = a_2(setOf("ACCESS_FINE_LOCATION", "READ_PHONE_STATE"))
        val bytes = MessageNano.toByteArray(converter.fromModel(model))
        val decoded = MessageNano.mergeFrom(f_2(), bytes)
        assertEquals(model, converter.toModel(decoded))
    }

    @Test
    fun stateWithoutFieldGivesEmptySet() {
        assertEquals(emptySet<String>(), converter.toModel(MessageNano.mergeFrom(f_2(), ByteArray(0))).a)
        assertEquals(emptySet<String>(), converter.toModel(f_2().apply { a = null }).a)
    }

    @Test
    fun repeatedValuesCollapse() {
        val state = f_2().apply { a = arrayOf("A".toByteArray(), "B".toByteArray(), "A".toByteArray()) }
        val decoded = MessageNano.mergeFrom(f_2(), MessageNano.toByteArray(state))
        assertEquals(setOf("A", "B"), converter.toModel(decoded).a)
    }
}
