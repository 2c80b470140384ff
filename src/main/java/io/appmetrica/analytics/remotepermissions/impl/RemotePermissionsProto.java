/*
 * A protobuf message that holds the permission names as repeated bytes in field 1.
 */
package io.appmetrica.analytics.remotepermissions.impl;

import io.appmetrica.analytics.protobuf.nano.CodedInputByteBufferNano;
import io.appmetrica.analytics.protobuf.nano.CodedOutputByteBufferNano;
import io.appmetrica.analytics.protobuf.nano.MessageNano;
import io.appmetrica.analytics.protobuf.nano.WireFormatNano;
import java.io.IOException;

/** The remote permissions protobuf state: field 1, the permission names as repeated bytes. */
public final class RemotePermissionsProto extends MessageNano {
    public byte[][] permissions = WireFormatNano.EMPTY_BYTES_ARRAY;

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (permissions != null) for (byte[] value : permissions) if (value != null) output.writeBytes(1, value);
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Counts exactly what writeTo writes, with the same null skips, so the declared size
        // matches the bytes written.
        if (permissions != null) for (byte[] value : permissions) if (value != null) size += CodedOutputByteBufferNano.computeBytesSize(1, value);
        return size;
    }

    @Override
    public RemotePermissionsProto mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // Tag 0 marks the end of the input.
            if (tag == 0) return this;
            // Tag 10 is field 1 with wire type 2, length-delimited: (1 << 3) | 2 = 10.
            if (tag == 10) {
                // Grows the array by one slot per value and copies the old entries first, so
                // merging into a message that already holds names keeps them ahead of the new one.
                byte[][] values = new byte[(permissions == null ? 0 : permissions.length) + 1][];
                if (permissions != null) System.arraycopy(permissions, 0, values, 0, permissions.length);
                values[values.length - 1] = input.readBytes();
                permissions = values;
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
