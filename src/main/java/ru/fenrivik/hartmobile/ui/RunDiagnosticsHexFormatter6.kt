/*
 * Formats a byte as two uppercase hex digits, e.g. 16 gives 10.
 */
package ru.fenrivik.hartmobile.ui

private object RunDiagnosticsHexFormatter6 : (Byte) -> CharSequence {
    override fun invoke(it: Byte) = "%02X".format(it)
}
