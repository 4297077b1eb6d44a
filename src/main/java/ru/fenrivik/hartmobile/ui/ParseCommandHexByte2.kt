/*
 * Formats a byte as two uppercase hex digits, for example -1 as "FF".
 */
package ru.fenrivik.hartmobile.ui

private fun parseCommandHexByte2(it: Byte): CharSequence = "%02X".format(it)
