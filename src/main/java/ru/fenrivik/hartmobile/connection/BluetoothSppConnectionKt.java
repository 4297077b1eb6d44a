package ru.fenrivik.hartmobile.connection;

import i2.h_2;

public final class BluetoothSppConnectionKt {
    // Renders each byte as two upper-case hex digits.
    static final String toHex(byte[] bytes) {
        // Joins the per-byte strings produced by the INSTANCE function; an empty array yields an
        // empty string.
        return h_2.b2(bytes, BluetoothSppConnectionKt$toHex$1.INSTANCE);
    }
}
