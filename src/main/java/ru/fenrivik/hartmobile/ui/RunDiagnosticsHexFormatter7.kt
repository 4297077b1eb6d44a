/*
 * Renders one byte as two uppercase hex digits, e.g. 127 gives 7F.
 */
package ru.fenrivik.hartmobile.ui

private object RunDiagnosticsHexFormatter7 : (Byte) -> CharSequence {
    override fun invoke(it: Byte) = "%02X".format(it)
}
