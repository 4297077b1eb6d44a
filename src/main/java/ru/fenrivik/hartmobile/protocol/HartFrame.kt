/*
 * Builds outgoing HART request frames as byte arrays. Each command helper packs its data bytes and
 * passes them to buildRequest, which writes the preamble, start delimiter, a one-byte polling
 * address, the command, the byte count, the data and an XOR checksum. buildLongFrameRequest does
 * the same with a five-byte unique address, which buildUniqueAddress can assemble. The object
 * keeps no state beyond constants, so calls can come in any order.
 */
package ru.fenrivik.hartmobile.protocol

object HartFrame {
    private const val START_LONG_MASTER = 0x82
    private const val START_SHORT_MASTER = 0x02
    /**
     * These five 0xFF bytes go before every frame and are left out of both checksums.
     */
    private val PREAMBLE = ByteArray(5) { 0xFF.toByte() }

    fun cmd0ReadUniqueId(address: Int = 0): ByteArray =
        buildRequest(0, address, ByteArray(0))

    fun cmd1ReadPV(address: Int = 0): ByteArray =
        buildRequest(1, address, ByteArray(0))

    fun cmd2ReadLoopCurrentAndPercent(address: Int = 0): ByteArray =
        buildRequest(2, address, ByteArray(0))

    fun cmd3ReadDynamicVariables(address: Int = 0): ByteArray =
        buildRequest(3, address, ByteArray(0))

    /**
     * varCodes may hold at most four codes, or the write past index 3 throws; slots it leaves
     * unfilled keep the 0xFA fill byte.
     */
    fun cmd9ReadDeviceVariables(address: Int = 0, varCodes: IntArray): ByteArray {
        val data = ByteArray(4) { 0xFA.toByte() }
        varCodes.forEachIndexed { i, code -> data[i] = code.toByte() }
        return buildRequest(9, address, data)
    }

    fun cmd13ReadTagDescriptorDate(address: Int = 0): ByteArray =
        buildRequest(13, address, ByteArray(0))

    fun cmd15ReadDeviceInfo(address: Int = 0): ByteArray =
        buildRequest(15, address, ByteArray(0))

    /**
     * The float follows a leading 1 byte as its IEEE 754 bits, most significant byte first, so
     * 4.0f gives 01 40 80 00 00.
     */
    fun cmd40SetFixedCurrent(address: Int = 0, value: Float): ByteArray {
        val data = ByteArray(5)
        data[0] = 1
        val bits = value.toBits()
        data[1] = (bits ushr 24).toByte()
        data[2] = (bits ushr 16).toByte()
        data[3] = (bits ushr 8).toByte()
        data[4] = bits.toByte()
        return buildRequest(40, address, data)
    }

    /**
     * Sends a leading 0 byte and four zero bytes, so the data stays five bytes long, as in the set
     * call.
     */
    fun cmd40ExitFixedCurrent(address: Int = 0): ByteArray {
        val data = ByteArray(5)
        data[0] = 0
        return buildRequest(40, address, data)
    }

    fun cmd48ReadAdditionalStatus(address: Int = 0): ByteArray =
        buildRequest(48, address, ByteArray(0))

    fun buildRequest(command: Int, address: Int = 0, data: ByteArray = ByteArray(0)): ByteArray {
        // Five preamble bytes, four header bytes, the data and one checksum byte, so a command
        // with no data gives a 10-byte frame.
        val frame = ByteArray(PREAMBLE.size + 4 + data.size + 1)
        var i = 0
        PREAMBLE.forEach { frame[i++] = it }
        frame[i++] = START_SHORT_MASTER.toByte()
        frame[i++] = address.toByte()
        frame[i++] = command.toByte()
        frame[i++] = data.size.toByte()
        data.forEach { frame[i++] = it }
        frame[i] = calculateChecksum(command, address, data).toByte()
        return frame
    }

    /**
     * XORs every byte from the start delimiter to the last data byte, so command 0 at address 0
     * with no data yields 0x02.
     */
    private fun calculateChecksum(command: Int, address: Int, data: ByteArray): Int {
        var crc = START_SHORT_MASTER xor address xor command xor data.size
        for (byte in data) crc = crc xor (byte.toInt() and 0xFF)
        return crc
    }

    fun buildLongFrameRequest(command: Int, uniqueAddress: ByteArray, data: ByteArray = ByteArray(0)): ByteArray {
        require(uniqueAddress.size == 5) { "Unique address must be 5 bytes" }
        val frame = ByteArray(PREAMBLE.size + 8 + data.size + 1)
        var i = 0
        PREAMBLE.forEach { frame[i++] = it }
        frame[i++] = START_LONG_MASTER.toByte()
        uniqueAddress.forEach { frame[i++] = it }
        frame[i++] = command.toByte()
        frame[i++] = data.size.toByte()
        data.forEach { frame[i++] = it }
        frame[i] = calculateLongChecksum(command, uniqueAddress, data).toByte()
        return frame
    }

    private fun calculateLongChecksum(command: Int, uniqueAddress: ByteArray, data: ByteArray): Int {
        var crc = START_LONG_MASTER
        uniqueAddress.forEach { crc = crc xor (it.toInt() and 0xFF) }
        crc = crc xor command xor data.size
        data.forEach { crc = crc xor (it.toInt() and 0xFF) }
        return crc
    }

    /**
     * Sets the top bit over the low six bits of manufacturerId, then adds deviceType's low byte
     * and deviceId's low 24 bits, most significant first; manufacturerId 0x26 gives a first byte
     * of 0xA6.
     */
    fun buildUniqueAddress(manufacturerId: Int, deviceType: Int, deviceId: Int): ByteArray {
        return byteArrayOf(
            (0x80 or (manufacturerId and 0x3F)).toByte(),
            (deviceType and 0xFF).toByte(),
            ((deviceId shr 16) and 0xFF).toByte(),
            ((deviceId shr 8) and 0xFF).toByte(),
            (deviceId and 0xFF).toByte()
        )
    }
}
