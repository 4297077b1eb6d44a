/*
 * Formats a byte as two uppercase hex digits, e.g. 10 gives 0A.
 */
package ru.fenrivik.hartmobile.ui

private object RunDiagnosticsHexFormatter2 : (Byte) -> CharSequence {
    override fun invoke(it: Byte) = "%02X".format(it)
}
