package ru.fenrivik.hartmobile.connection;

import a0.j_2;

import app.functional.l_2;

import s2.i_2;

/**
 * Stateless byte formatter kept as a single shared instance; the 1 passed to super is its argument
 * count.
 */
final class BluetoothSppConnectionKt$toHex$1 extends i_2 implements l_2 {
    public static final BluetoothSppConnectionKt$toHex$1 INSTANCE = new BluetoothSppConnectionKt$toHex$1();

    public BluetoothSppConnectionKt$toHex$1() {
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        // Callers pass boxed numbers, so any Number is narrowed to a byte before formatting.
        return invoke(((Number) value).byteValue());
    }

    public final CharSequence invoke(byte b) {
        // "%02X" pads to two digits, so 0x0A prints as "0A" and -1 prints as "FF".
        return j_2.g(new Object[]{b}, 1, "%02X", "format(...)");
    }
}
