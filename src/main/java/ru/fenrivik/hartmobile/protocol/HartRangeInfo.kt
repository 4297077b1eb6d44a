/*
 * Holds a device's range and output settings, with NaN marking floats that were never filled in.
 */
package ru.fenrivik.hartmobile.protocol

data class HartRangeInfo(
    val alarmCode: Int = 0,
    val transferFunctionCode: Int = 0,
    val unitCode: Int = 0,
    val upperRange: Float = Float.NaN,
    val lowerRange: Float = Float.NaN,
    val dampingSeconds: Float = Float.NaN,
    val writeProtect: Int = 0
) {
    val unitStr: String
        get() = HartParser.unitName(unitCode)
}
