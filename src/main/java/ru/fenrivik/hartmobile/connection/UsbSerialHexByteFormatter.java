/*
 * Turns one byte into two upper-case hex digits; UsbSerialConnectionKt.toHex runs the single
 * INSTANCE over every byte and joins the pieces with spaces.
 */
package ru.fenrivik.hartmobile.connection;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class UsbSerialHexByteFormatter extends Lambda implements Function1 {
    public static final UsbSerialHexByteFormatter INSTANCE = new UsbSerialHexByteFormatter();

    public UsbSerialHexByteFormatter() {
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        // joinToString hands each element over boxed, so it is narrowed back to a byte before
        // formatting; -1 comes out as "FF".
        return invoke(((Number) value).byteValue());
    }

    public final CharSequence invoke(byte b) {
        return String.format("%02X", new Object[]{b});
    }
}
