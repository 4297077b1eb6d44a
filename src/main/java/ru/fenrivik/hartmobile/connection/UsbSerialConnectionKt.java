package ru.fenrivik.hartmobile.connection;

import kotlin.collections.ArraysKt;

public final class UsbSerialConnectionKt {
    // Renders each byte as two upper-case hex digits.
    static final String toHex(byte[] bytes) {
        // Joins the per-byte strings from the INSTANCE function; an empty array gives an empty
        // string.
        return ArraysKt.joinToString(bytes, " ", "", "", -1, "...", UsbSerialHexByteFormatter.INSTANCE);
    }
}
