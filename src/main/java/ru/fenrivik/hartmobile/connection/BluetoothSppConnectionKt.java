package ru.fenrivik.hartmobile.connection;

import kotlin.collections.ArraysKt;

public final class BluetoothSppConnectionKt {
    // Renders each byte as two upper-case hex digits.
    static final String toHex(byte[] bytes) {
        // Joins the per-byte strings produced by the INSTANCE function; an empty array yields an
        // empty string.
        return ArraysKt.joinToString(bytes, " ", "", "", -1, "...", BluetoothSppHexByteFormatter.INSTANCE);
    }
}
