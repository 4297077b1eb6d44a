/*
 * Formats a byte as two uppercase hex digits, e.g. 0 gives 00.
 */
package ru.fenrivik.hartmobile.ui

private object RunDiagnosticsHexFormatter4 : (Byte) -> CharSequence {
    override fun invoke(it: Byte) = "%02X".format(it)
}
