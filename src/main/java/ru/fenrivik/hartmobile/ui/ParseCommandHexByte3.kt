/*
 * Formats a byte as two uppercase hex digits, for example 10 as "0A".
 */
package ru.fenrivik.hartmobile.ui

private fun parseCommandHexByte3(it: Byte): CharSequence = "%02X".format(it)
