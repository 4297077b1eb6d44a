/*
 * Formats single bytes as two upper-case hex digits; BluetoothSppConnectionKt.toHex applies the
 * shared INSTANCE to every byte and joins the results with spaces.
 */
package ru.fenrivik.hartmobile.connection;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BluetoothSppHexByteFormatter extends Lambda implements Function1 {
    public static final BluetoothSppHexByteFormatter INSTANCE = new BluetoothSppHexByteFormatter();

    public BluetoothSppHexByteFormatter() {
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        return invoke(((Number) value).byteValue());
    }

    public final CharSequence invoke(byte b) {
        // A negative byte prints as its unsigned value, so -1 gives "FF", while 10 gives "0A".
        return String.format("%02X", new Object[]{b});
    }
}
