/*
 * Renders one byte as two uppercase hex digits, e.g. -1 gives FF.
 */
package ru.fenrivik.hartmobile.ui

private object ToHexFormatter : (Byte) -> CharSequence {
    override fun invoke(it: Byte) = "%02X".format(it)
}
