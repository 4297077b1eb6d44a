/*
 * Renders one byte as two uppercase hex digits, e.g. -6 gives FA.
 */
package ru.fenrivik.hartmobile.ui

private object RunDiagnosticsHexFormatter5 : (Byte) -> CharSequence {
    override fun invoke(it: Byte) = "%02X".format(it)
}
