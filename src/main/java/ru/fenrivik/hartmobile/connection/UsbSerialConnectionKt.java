package ru.fenrivik.hartmobile.connection;

import i2.h_2;

public final class UsbSerialConnectionKt {
    // Renders each byte as two upper-case hex digits.
    static final String toHex(byte[] bytes) {
        // Joins the per-byte strings from the INSTANCE function; an empty array gives an empty
        // string.
        return h_2.b2(bytes, UsbSerialConnectionKt$toHex$1.INSTANCE);
    }
}
