/*
 * Formats a byte as two uppercase hex digits, e.g. -128 gives 80.
 */
package ru.fenrivik.hartmobile.ui

private object RunDiagnosticsHexFormatter8 : (Byte) -> CharSequence {
    override fun invoke(it: Byte) = "%02X".format(it)
}
