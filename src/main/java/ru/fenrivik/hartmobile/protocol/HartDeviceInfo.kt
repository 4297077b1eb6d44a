package ru.fenrivik.hartmobile.protocol

/**
 * Идентификация устройства из ответа команды 0.
 * legacyMfrByte и legacyDevTypeByte — исходные байты 1 и 2 для длинного адреса.
 */
data class HartDeviceInfo(
    val manufacturerId: Int,
    val deviceType: Int,
    val deviceId: Int,
    val hartRevision: Int,
    val deviceRevision: Int,
    val softwareRevision: Int,
    val legacyMfrByte: Int,
    val legacyDevTypeByte: Int,
) {
    val manufacturerName: String get() = HartParser.MANUFACTURERS[manufacturerId] ?: "Производитель 0x$manufacturerIdHex"
    /**
     * Two upper-case digits, e.g. 6 becomes "06".
     */
    val manufacturerIdHex: String get() = "%02X".format(manufacturerId)
    val deviceTypeHex: String get() = "%02X".format(deviceType)
    /**
     * Pads to six digits, e.g. 0x1A2B becomes "001A2B"; wider values are printed in full.
     */
    val deviceIdHex: String get() = "%06X".format(deviceId)
}
