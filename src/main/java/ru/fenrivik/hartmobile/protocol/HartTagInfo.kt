/*
 * Holds the tag, descriptor and date text read from a device.
 */
package ru.fenrivik.hartmobile.protocol

data class HartTagInfo(
    val tag: String,
    val descriptor: String,
    val date: String
)
