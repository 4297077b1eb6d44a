/*
 * A Kotlin one-argument function that turns a byte into two uppercase hex digits for
 * HartFileLogger's dumps; negative bytes print unsigned, so -128 gives 80.
 */
package ru.fenrivik.hartmobile.protocol;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class HexDumpByteFormatter extends Lambda implements Function1 {
    public static final HexDumpByteFormatter INSTANCE = new HexDumpByteFormatter();

    public HexDumpByteFormatter() {
        super(1);
    }

    public final CharSequence invoke(byte b) {
        return String.format("%02X", Byte.valueOf(b));
    }

    @Override
    public Object invoke(Object o) {
        return invoke(((Number) o).byteValue());
    }
}
