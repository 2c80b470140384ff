package io.appmetrica.analytics.remotepermissions.impl;

import io.appmetrica.analytics.protobuf.nano.CodedInputByteBufferNano;
import io.appmetrica.analytics.protobuf.nano.CodedOutputByteBufferNano;
import io.appmetrica.analytics.protobuf.nano.MessageNano;
import io.appmetrica.analytics.protobuf.nano.WireFormatNano;
import java.io.IOException;

/** The remote permissions protobuf state: field 1, the permission names as repeated bytes. */
public final class f_2 extends MessageNano {
    public byte[][] a = WireFormatNano.EMPTY_BYTES_ARRAY;

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (a != null) for (byte[] value : a) if (value != null) output.writeBytes(1, value);
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (a != null) for (byte[] value : a) if (value != null) size += CodedOutputByteBufferNano.computeBytesSize(1, value);
        return size;
    }

    @Override
    public f_2 mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) return this;
            if (tag == 10) {
                byte[][] values = new byte[(a == null ? 0 : a.length) + 1][];
                if (a != null) System.arraycopy(a, 0, values, 0, a.length);
                values[values.length - 1] = input.readBytes();
                a = values;
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }
}
