package ru.fenrivik.hartmobile.connection;

import a0.j_2;

import app.functional.l_2;

import s2.i_2;

/**
 * Stateless byte formatter shared as a single instance; the 1 passed to super is its argument
 * count.
 */
final class UsbSerialConnectionKt$toHex$1 extends i_2 implements l_2 {
    public static final UsbSerialConnectionKt$toHex$1 INSTANCE = new UsbSerialConnectionKt$toHex$1();

    public UsbSerialConnectionKt$toHex$1() {
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        // Narrows any boxed Number to a byte, so a value of 300 formats as its low byte, 0x2C.
        return invoke(((Number) value).byteValue());
    }

    public final CharSequence invoke(byte b) {
        // "%02X" always gives two upper-case digits, e.g. 5 becomes "05" and -128 becomes "80".
        return j_2.g(new Object[]{b}, 1, "%02X", "format(...)");
    }
}
