/*
 * Renders one byte as two uppercase hex digits, e.g. 255.toByte() gives FF.
 */
package ru.fenrivik.hartmobile.ui

private object RunDiagnosticsHexFormatter3 : (Byte) -> CharSequence {
    override fun invoke(it: Byte) = "%02X".format(it)
}
