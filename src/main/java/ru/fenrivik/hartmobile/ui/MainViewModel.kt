/*
 * Runs a HART session from an Android view model: it opens a USB serial link (Bluetooth setup is
 * handed to a helper), learns the field device's identity, then reads, scans, polls and writes it,
 * publishing outcomes into one UiState LiveData. Requests are built by buildFrame, which switches
 * to long-frame addressing once readDeviceIdentity stores the unique address taken from command 0,
 * and are sent by sendCommand, which serializes exchanges over the one shared connection. Work
 * runs in viewModelScope coroutines on the IO dispatcher; polling, DD reads and scans keep their
 * Job so a restart cancels the previous run. Background code updates state with postValue, while
 * direct writes to value run on the calling thread or inside withContext(Dispatchers.Main).
 */
package ru.fenrivik.hartmobile.ui

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.hoho.android.usbserial.driver.UsbSerialProber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.fenrivik.hartmobile.connection.IConnection
import ru.fenrivik.hartmobile.connection.UsbSerialConnection
import ru.fenrivik.hartmobile.dd.SymParser
import ru.fenrivik.hartmobile.protocol.DeviceVariable
import ru.fenrivik.hartmobile.protocol.HartFileLogger
import ru.fenrivik.hartmobile.protocol.HartFrame
import ru.fenrivik.hartmobile.protocol.HartParser
import ru.fenrivik.hartmobile.protocol.HartResponse
import ru.fenrivik.hartmobile.protocol.HartTagInfo
import ru.fenrivik.hartmobile.protocol.HartVariables

/**
 * Gets the Application from AndroidViewModel and uses it for the USB and Bluetooth system services
 * and for the file logger. The Bluetooth, DD-command and tag-writing helpers receive this instance
 * as a parameter.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every update copies the current UiState and changes only some fields. A null value here
     * would turn those copies into null and drop the updates, so it starts non-null. It is
     * internal so helpers outside this class can post to it.
     */
    internal val _state = MutableLiveData(UiState())
    val state: LiveData<UiState> = _state

    /**
     * Filled only by loadPairedDevices. It stays empty until then, and also when the adapter is
     * missing or off.
     */
    private val _pairedDevices = MutableLiveData<List<BluetoothDevice>>(emptyList())
    val pairedDevices: LiveData<List<BluetoothDevice>> = _pairedDevices

    // DD command results (accumulated during reading)
    internal val _ddResults = MutableLiveData<Map<Int, String>>(emptyMap())
    /**
     * Maps a command number to the display text of its result. readDdCommands uses the stored
     * texts to decide which commands to read again, and disconnect resets the map to empty.
     */
    val ddResults: LiveData<Map<Int, String>> = _ddResults

    /**
     * The one open link; null means not connected. While it is null, sendCommand returns null at
     * once and readDdCommands stops at its next check. connectUsb assigns it only after connect()
     * succeeds, and disconnect clears it.
     */
    internal var connection: IConnection? = null
    /**
     * Handles of the background loops. Each start method cancels its own previous job before
     * launching, so a new run replaces the older one.
     */
    private var pollingJob: Job? = null
    private var ddReadJob: Job? = null
    private var varScanJob: Job? = null
    private var pollScanJob: Job? = null
    /** Long-frame unique address built from Cmd0. Null → short frame. */
    private var uniqueAddress: ByteArray? = null

    /** Consecutive error count for DD command reading — stops early on disconnections. */
    internal var ddConsecutiveErrors = 0

    /**
     * The logger is set up once per view model here, and onCleared closes it again.
     */
    init {
        HartFileLogger.init(application)
        HartFileLogger.logEvent("MainViewModel created")
    }

    companion object {
        /**
         * Logcat tag for all messages of this class.
         */
        private const val TAG = "HART_VM"
    }

    // ── UI callbacks ──
    fun setHartAddress(addr: Int) { uniqueAddress = null; _state.value = _state.value?.copy(hartAddress = addr.coerceIn(0, 15)) }

    /**
     * Uses postValue so it can be called from IO coroutines. Any previous error message is cleared
     * together with the state change.
     */
    internal fun setConnectionState(cs: ConnectionState) {
        _state.postValue(_state.value?.copy(connectionState = cs, errorMessage = null))
    }

    /**
     * Moves to ERROR with the message. Like setConnectionState it posts, so observers see the
     * change later on the main thread.
     */
    internal fun setError(msg: String) {
        _state.postValue(_state.value?.copy(
            connectionState = ConnectionState.ERROR,
            errorMessage = msg,
        ))
    }

    // ── Frame helpers ──

    /** Long frame when the unique address is known, otherwise short frame to the selected address. */
    internal fun buildFrame(command: Int, data: ByteArray = ByteArray(0)): ByteArray {
        // Reads uniqueAddress once into a local, so the null check and the frame use the same
        // value even if another thread clears the field meanwhile.
        val ua = uniqueAddress
        return if (ua != null) {
            HartFrame.buildLongFrameRequest(command, ua, data)
        } else {
            // The short-frame polling address comes from the UI state and falls back to 0 when the
            // state is null.
            val addr = _state.value?.hartAddress ?: 0
            HartFrame.buildRequest(command, addr, data)
        }
    }

    /** Packs text into HART packed ASCII (4 chars → 3 bytes), padded with spaces. */
    internal fun encodePacked(text: String, size: Int): ByteArray {
        // Each output triple needs four characters, so the text is padded to size/3*4 characters:
        // size 6 gives 8, and size 12 gives 16. padEnd never shortens the text, so longer text is
        // cut off by the loop, which stops once the output bytes are filled.
        val padded = text.uppercase().padEnd(size / 3 * 4, ' ')
        val out = ByteArray(size)
        var o = 0
        var i = 0
        while (o + 2 < size && i + 3 < padded.length) {
            // Only the low six bits of each character are kept. Uppercasing first keeps letters in
            // a range that survives the mask, e.g. 'A' (0x41) becomes 0x01.
            val c0 = padded[i].code and 0x3F
            val c1 = padded[i + 1].code and 0x3F
            val c2 = padded[i + 2].code and 0x3F
            val c3 = padded[i + 3].code and 0x3F
            // Worked example for "ABCD" (values 1, 2, 3, 4): byte0 = 1<<2 | 2>>4 = 0x04, byte1 =
            // (2&0xF)<<4 | 3>>2 = 0x20, byte2 = 4 | (3&3)<<6 = 0xC4.
            out[o] = ((c0 shl 2) or (c1 shr 4)).toByte()
            out[o + 1] = (((c1 and 0xF) shl 4) or (c2 shr 2)).toByte()
            out[o + 2] = (c3 or ((c2 and 3) shl 6)).toByte()
            o += 3
            i += 4
        }
        // When size is not a multiple of three, the trailing bytes stay 0. For example, size 7
        // yields six packed bytes and one zero byte.
        return out
    }

    /** Float32 from big-endian bytes at offset. Returns null if out of bounds. */
    private fun extractFloat(data: ByteArray, offset: Int): Float? {
        // Needs four bytes starting at offset, so a 6-byte array allows offsets 0 to 2 only.
        if (offset + 4 > data.size) return null
        // Assembles the value big-endian, masking each byte to 0..255 so sign extension cannot
        // spill into higher bits. For example, bytes 41 40 00 00 give bits 0x41400000, which is
        // 12.0f.
        val bits = ((data[offset].toInt() and 0xFF) shl 24) or
            ((data[offset + 1].toInt() and 0xFF) shl 16) or
            ((data[offset + 2].toInt() and 0xFF) shl 8) or
            (data[offset + 3].toInt() and 0xFF)
        return java.lang.Float.intBitsToFloat(bits)
    }

    /**
     * Gives space-separated uppercase hex, e.g. [0x0A, 0xFF] becomes "0A FF". It is used only in
     * log messages.
     */
    private fun ByteArray.toHex(): String = joinToString(" ") { "%02X".format(it) }

    /**
     * Sends a frame and waits for the reply. Returns null on missing connection, I/O error or no valid frame.
     * One exchange at a time: polling, scans, DD reads and writes share the one connection.
     */
    @Synchronized
    internal fun sendCommand(frame: ByteArray, label: String = "unknown"): HartResponse? {
        // The method is @Synchronized on this view model, so a poll, scan or DD read from another
        // coroutine waits until the current write, pause and read cycle ends. It is not a suspend
        // function and blocks the calling thread for the whole exchange, at least 500 ms once the
        // write succeeds.
        val conn = connection
        if (conn == null) {
            Log.w(TAG, "sendCommand: connection is null!")
            HartFileLogger.logEvent("sendCommand [$label]: ABORTED — connection is null!")
            return null
        }
        // Byte 7 of the frame is read only for log messages. Frames of 7 bytes or fewer log -1.
        val cmd = if (frame.size > 7) frame[7].toInt() and 0xFF else -1
        Log.d(TAG, "--- sendCommand cmd=$cmd frameLen=${frame.size} ---")
        Log.d(TAG, "TX frame: ${frame.toHex()}")
        HartFileLogger.logTx(label, frame)
        conn.flushInput()
        try {
            conn.write(frame)
        } catch (e: Exception) {
            Log.e(TAG, "sendCommand WRITE failed: ${e.message}", e)
            HartFileLogger.logError("sendCommand_write [$label]", e)
            return null
        }
        Log.d(TAG, "Waiting 500ms for HART response...")
        // Thread.sleep holds both the IO thread and the synchronized lock for the fixed pause
        // before the read starts.
        Thread.sleep(500L)
        val rx = try {
            conn.read(1500L)
        } catch (e: Exception) {
            Log.e(TAG, "sendCommand READ failed: ${e.message}", e)
            HartFileLogger.logError("sendCommand_read [$label]", e)
            return null
        }
        HartFileLogger.logRx(rx)
        // An empty read is treated like a missing reply and yields null without calling the
        // parser.
        if (rx.isEmpty()) {
            Log.w(TAG, "sendCommand cmd=$cmd: EMPTY response (0 bytes)")
            return null
        }
        Log.d(TAG, "RX raw ${rx.size} bytes: ${rx.toHex()}")
        // A null from the parser is returned unchanged, so callers see garbled replies and silence
        // the same way.
        val resp = HartParser.parseResponse(rx)
        if (resp == null) {
            Log.w(TAG, "sendCommand cmd=$cmd: parseResponse returned null (no valid HART frame found in ${rx.size} bytes)")
        } else {
            Log.d(TAG, "sendCommand cmd=$cmd: parsed OK — respCmd=${resp.command}${resp.data.size} err=${resp.hasError}"
                .format(resp.status1, resp.status2))
        }
        return resp
    }

    /** Generic fallback formatting: finite floats where possible, otherwise single bytes. */
    private fun smartParseData(data: ByteArray): String {
        // Walks the bytes greedily. At each index it takes four bytes as a big-endian float if
        // that float is finite and advances by 4; otherwise it takes one byte and advances by 1.
        // For example, 6 bytes whose first four form a finite float give one float part and two
        // single-byte parts.
        if (data.isEmpty()) return ""
        val parts = mutableListOf<String>()
        var i = 0
        while (i < data.size) {
            if (data.size - i >= 4) {
                val f = extractFloat(data, i)
                if (f != null && f.isFinite() && !f.isNaN()) {
                    parts.add("".format(f))
                    i += 4
                    continue
                }
            }
            parts.add("".format(data[i]))
            i++
        }
        return parts.joinToString(" ")
    }

    // ── Response parsing by command number ──
    internal fun parseCommandResponse(command: Int, response: HartResponse?): Pair<Boolean, String> {
        // Checks run in a fixed order: missing reply, command not supported, response code 5, any
        // other error, then empty data. The Boolean is false exactly in the first four cases. An
        // error-free reply with no data gives true with empty text.
        if (response == null) return Pair(false, "Нет ответа")
        if (response.commandNotSupported) return Pair(false, "Не поддерживается")
        if (response.responseCode == 5) return Pair(false, "Нужны входные данные")
        if (response.hasError) return Pair(false, "Ошибка: ${response.responseCodeName}${response.responseCode})")
        if (response.data.isEmpty()) return Pair(true, "")

        val d = response.data
        // Each branch decodes its own fixed layout. It falls back to smartParseData when the
        // payload is too short or the parser returns null, so an unexpected reply still shows its
        // raw content.
        return when (command) {
            0 -> {  // Read Unique Identifier
                val r = HartParser.parseCmd0(d)
                if (r != null) Pair(true, "${r.manufacturerName}${r.deviceIdHex}${r.hartRevision}")
                else Pair(true, smartParseData(d))
            }
            // The parser's pair holds the unit code first and the value second. Unit codes missing
            // from HartParser.UNITS show as unitN.
            1 -> {  // Read PV
                val r = HartParser.parseCmd1(d)
                if (r != null) Pair(true, "${r.second} ${HartParser.UNITS[r.first] ?: "unit${r.first}"}")
                else Pair(true, smartParseData(d))
            }
            // The pair holds the loop current in mA first and the percent of range second.
            2 -> {  // Read LoopCurrent
                val r = HartParser.parseCmd2(d)
                if (r != null) Pair(true, "${r.first} мА, Диапазон: ${r.second}%")
                else Pair(true, smartParseData(d))
            }
            3 -> {  // Read Dynamic Variables
                val r = HartParser.parseCmd3(d)
                if (r != null) Pair(true, "${r.pvStr}${r.svStr}${r.tvStr}${r.qvStr}")
                else Pair(true, smartParseData(d))
            }
            // Byte 0 is shown as the polling address and byte 1 as the loop mode. Any bytes after
            // these two are ignored.
            7 -> {  // Read Loop Configuration
                if (d.size >= 2) {
                    val pollingAddr = d[0].toInt() and 0xFF
                    val loopMode = d[1].toInt() and 0xFF
                    Pair(true, "Polling addr: $pollingAddr, Loop mode: $loopMode")
                } else Pair(true, smartParseData(d))
            }
            8 -> Pair(true, smartParseData(d))  // Read Dynamic Variable Classifications
            // Each parsed variable's displayText is joined with semicolons. An empty parse result
            // goes to the fallback.
            9 -> {  // Read Device Variables
                val vars = HartParser.parseCmd9(d)
                if (vars.isNotEmpty()) Pair(true, vars.joinToString("; ") { it.displayText() })
                else Pair(true, smartParseData(d))
            }
            // Only the first 24 bytes are decoded with HartParser.decodePacked and trimmed.
            // Shorter replies go to the fallback.
            12 -> {  // Read Message
                if (d.size >= 24) {
                    Pair(true, "Message: '${HartParser.decodePacked(d, 0, 24).trim()}'")
                } else Pair(true, smartParseData(d))
            }
            13 -> {  // Read Tag/Descriptor
                val r = HartParser.parseCmd13(d)
                if (r != null) Pair(true, "${r.tag}${r.descriptor}${r.date}")
                else Pair(true, smartParseData(d))
            }
            // Bytes 0..2 form a 24-bit big-endian serial, e.g. 01 02 03 gives 66051. Byte 3 is a
            // unit code. The upper, lower and min-span floats are added only when the payload
            // reaches 8, 12 or 16 bytes.
            14 -> {  // Transducer serial, unit and limits
                if (d.size >= 4) {
                    val serial = ((d[0].toInt() and 0xFF) shl 16) or
                        ((d[1].toInt() and 0xFF) shl 8) or
                        (d[2].toInt() and 0xFF)
                    val unit = d[3].toInt() and 0xFF
                    val parts = mutableListOf("$serial", HartParser.UNITS[unit] ?: "unit$unit")
                    if (d.size >= 8) parts.add("Upper: %.1f".format(extractFloat(d, 4)))
                    if (d.size >= 12) parts.add("Lower: %.1f".format(extractFloat(d, 8)))
                    if (d.size >= 16) parts.add("MinSpan: %.1f".format(extractFloat(d, 12)))
                    Pair(true, parts.joinToString(", "))
                } else Pair(true, smartParseData(d))
            }
            15 -> {  // Read Range Data (detailed)
                val r = HartParser.parseCmd15(d)
                if (r != null) {
                    Pair(true, "${r.unitStr}: ${r.lowerRange}..${r.upperRange}${r.dampingSeconds}")
                } else Pair(true, smartParseData(d))
            }
            // Uses the same 24-bit big-endian layout as the serial in command 14, e.g. 00 01 00
            // gives 256.
            16 -> {  // Read Final Assembly Number
                if (d.size >= 3) {
                    val asm = ((d[0].toInt() and 0xFF) shl 16) or
                        ((d[1].toInt() and 0xFF) shl 8) or
                        (d[2].toInt() and 0xFF)
                    Pair(true, "Final Assembly: $asm")
                } else Pair(true, smartParseData(d))
            }
            142 -> {  // Read Mode/Status
                Pair(true, if (d.isNotEmpty()) "Mode/Status: ${d[0].toInt() and 0xFF}" else "")
            }
            // There is no length check here: any non-empty payload is read as US-ASCII and
            // trimmed.
            20 -> Pair(true, "Long Tag: '${String(d, Charsets.US_ASCII).trim()}'")
            // A 16-bit big-endian counter, e.g. 00 05 gives 5 and 01 00 gives 256.
            38 -> {  // Read Configuration Counter
                if (d.size >= 2) {
                    val c = ((d[0].toInt()and 0xFF) shl 8) or
                            (d[1].toInt() and 0xFF)
                    Pair(true, "Config change counter: $c") }
                else Pair(true, smartParseData(d))
            }
            // Needs 10 bytes: two flag bytes, then floats at offsets 2 and 6, shown as current and
            // temperature.
            128 -> {  // Mode/Status — extract current + temperature
                if (d.size >= 10) {
                    val flags1 = d[0].toInt() and 0xFF
                    val flags2 = d[1].toInt() and 0xFF
                    val tokA = extractFloat(d, 2)
                    val tokB = extractFloat(d, 6)
                    Pair(true, "Ток: %.4f мА, Темп: %.1f°C (flags: %02X %02X)".format(tokA, tokB, flags1, flags2))
                } else Pair(true, smartParseData(d))
            }
            // With 6 or more bytes, the first two are shown separately and bytes 2 onward as hex.
            // Shorter payloads are shown entirely as hex instead of going to smartParseData.
            48 -> {  // Read Additional Status
                if (d.size >= 6) {
                    val devStatus = d[0].toInt() and 0xFF
                    val extDevStatus = d[1].toInt() and 0xFF
                    // Remaining bytes: device-specific status data
                    val specData = d.drop(2)
                        .joinToString(" ") { "%02X".format(it) }
                    Pair(true, "DevStatus: %02X, ExtStatus: %02X, Data: %s".format(devStatus, extDevStatus, specData))
                } else Pair(true, "Status: ${d.joinToString(" ") { "%02X".format(it) }}")
            }
            else -> Pair(true, smartParseData(d))
        }
    }

    // ── Device Identity ──

    internal suspend fun readDeviceIdentity() {
        // Runs on IO because each sendCommand blocks. Cmd0, Cmd20 and Cmd13 are sent strictly in
        // order, and any exception thrown along the way ends the sequence with an ERROR state.
        withContext(Dispatchers.IO) {
            val addr = _state.value?.hartAddress ?: 0
            Log.i(TAG, "=== readDeviceIdentity START === address=$addr")
            HartFileLogger.logEvent("=== readDeviceIdentity START === address=$addr")
            try {
                // Step 1: Cmd 0 — Read Unique Identifier
                // Always use short frame for Cmd0 (unique ID isn't known yet!)
                Log.i(TAG, "Sending Cmd0 (Read Unique ID) to address $addr...")
                HartFileLogger.logEvent("Sending Cmd0 (Read Unique ID) to address $addr")
                var cmd0Resp = sendCommand(
                    HartFrame.cmd0ReadUniqueId(address = addr),
                    "Cmd0_ReadUniqueId",
                )
                // Only a missing reply is retried, once, after one second. A reply that arrives
                // but fails to parse is not retried.
                if (cmd0Resp == null) {
                    // Retry once after a short pause
                    Log.w(TAG, "Cmd0: NO RESPONSE — retrying...")
                    HartFileLogger.logEvent("Cmd0 no response, retry in 1s...")
                    delay(1000)
                    cmd0Resp = sendCommand(
                        HartFrame.cmd0ReadUniqueId(address = addr),
                        "Cmd0_Retry",
                    )
                }
                if (cmd0Resp != null) {
                    Log.i(TAG, "Cmd0 response: cmd=${cmd0Resp.command} " +
                        "status1=0x%02X status2=0x%02X dataLen=${cmd0Resp.data.size} commErr=${cmd0Resp.communicationError} cmdNotSupp=${cmd0Resp.commandNotSupported}".format(
                            cmd0Resp.status1, cmd0Resp.status2))
                    Log.d(TAG, "Cmd0 data: ${cmd0Resp.data.toHex()}")
                } else {
                    Log.w(TAG, "Cmd0: NO RESPONSE (null) — HART device not answering!")
                }
                HartFileLogger.logParsed(0, cmd0Resp)
                // This stays null when there is no reply or the data does not parse. That null is
                // still written to the state below, replacing any earlier device info.
                val deviceInfo = cmd0Resp?.let { HartParser.parseCmd0(it.data) }
                HartFileLogger.logCmd0Result(deviceInfo)
                if (deviceInfo != null) {
                    Log.i(TAG, ("Cmd0 parsed: mfr=${deviceInfo.manufacturerName}(${deviceInfo.manufacturerId}) " +
                        "type=0x%04X id=${deviceInfo.deviceIdHex}${deviceInfo.hartRevision}" +
                        "${deviceInfo.deviceRevision}${deviceInfo.softwareRevision}")
                            .format(deviceInfo.deviceType))
                    // From here on, buildFrame sends long frames to this address. The Cmd20 and
                    // Cmd13 below, and every later request, no longer use the short-frame address.
                    uniqueAddress = HartFrame.buildUniqueAddress(
                        deviceInfo.legacyMfrByte,
                        deviceInfo.legacyDevTypeByte,
                        deviceInfo.deviceId,
                    )
                    Log.i(TAG, "Long frame unique address: ${uniqueAddress!!.joinToString(" ") { "%02X".format(it) }}")
                    HartFileLogger.logEvent("Long frame address set: ${uniqueAddress!!.joinToString(" ") { "%02X".format(it) }}")
                } else {
                    Log.w(TAG, "Cmd0 parse FAILED — deviceInfo=null")
                    // Clearing the field makes later requests fall back to short frames instead of
                    // reusing an address learned from a previously read device.
                    uniqueAddress = null
                }

                // Step 2: Cmd 20 — readLongTag
                Log.i(TAG, "Sending Cmd20 (Read Long Tag)...")
                HartFileLogger.logEvent("Sending Cmd20 (Read Long Tag)")
                val longTagResp = sendCommand(buildFrame(20, ByteArray(0)), "Cmd20_ReadLongTag")
                HartFileLogger.logParsed(20, longTagResp)
                // A long tag counts only when the reply carries no error and has data.
                val longTag = if (longTagResp != null && !longTagResp.hasError && longTagResp.data.isNotEmpty()) {
                    String(longTagResp.data, Charsets.US_ASCII).trim()
                } else null
                if (longTag != null) {
                    HartFileLogger.logEvent("Cmd20 Long Tag: '$longTag'")
                }

                // Step 3: Cmd 13 — readTag (fallback)
                Log.i(TAG, "Sending Cmd13 (Read Tag/Descriptor)...")
                HartFileLogger.logEvent("Sending Cmd13 (Read Tag/Descriptor)")
                val tagResp = sendCommand(buildFrame(13, ByteArray(0)), "Cmd13_ReadTag")
                HartFileLogger.logParsed(13, tagResp)
                val shortTagInfo = tagResp?.let { HartParser.parseCmd13(it.data) }
                HartFileLogger.logCmd13Result(shortTagInfo)

                // The long tag wins over the short one, but descriptor and date always come from
                // command 13 when it parsed. With only a long tag they are empty, and with neither
                // the result is null.
                val tagInfo = if (longTag != null && shortTagInfo != null) {
                    HartTagInfo(longTag, shortTagInfo.descriptor, shortTagInfo.date)
                } else if (longTag != null) {
                    HartTagInfo(longTag, "", "")
                } else {
                    shortTagInfo
                }

                if (tagInfo != null) {
                    Log.i(TAG, "Tag result: tag='${tagInfo.tag}' desc='${tagInfo.descriptor}' date=${tagInfo.date}")
                }

                // Switching to Main makes this a synchronous setValue, so identity and tag are in
                // the state before readVariables is launched below.
                withContext(Dispatchers.Main) {
                    _state.value = _state.value?.copy(deviceInfo = deviceInfo, tagInfo = tagInfo)
                }

                Log.i(TAG, "=== readDeviceIdentity DONE === deviceInfo=${deviceInfo != null} tagInfo=${tagInfo != null}")
                HartFileLogger.logEvent("=== readDeviceIdentity DONE === deviceInfo=${deviceInfo != null} tagInfo=${tagInfo != null}")

                // Step 4: Read initial variables
                readVariables()
            } catch (e: Exception) {
                Log.e(TAG, "readDeviceIdentity EXCEPTION: ${e.message}", e)
                HartFileLogger.logError("readDeviceIdentity", e)
                setError("Ошибка чтения устройства: ${e.message}")
            }
        }
    }

    /**
     * Used by the polling loop: one Cmd3 exchange with no Cmd1/Cmd2 fallback. The state changes
     * only when the reply parses, so a failed poll leaves the last values on screen.
     */
    private suspend fun readVariablesInternal() {
        val addr = _state.value?.hartAddress ?: 0
        try {
            val response = sendCommand(buildFrame(3, ByteArray(0)), "Cmd3_Poll")
            HartFileLogger.logParsed(3, response)
            response?.let { resp ->
                HartParser.parseCmd3(resp.data)?.let {
                    HartFileLogger.logCmd3Result(it)
                    _state.postValue(_state.value?.copy(variables = it))
                }
            }
        } catch (e: Exception) {
            HartFileLogger.logError("readVariablesInternal", e)
        }
    }

    // ── Connection ──

    fun getUsbDevices(): List<UsbDevice> {
        // Returns every USB device the system currently lists, with no filtering by driver.
        val usbManager = getApplication<Application>().getSystemService(Context.USB_SERVICE) as UsbManager
        return usbManager.deviceList.values.toList()
    }

    /**
     * Returns an empty list both when there is no adapter and when Bluetooth is off. The result is
     * assigned through value, so this must be called on the main thread.
     */
    @SuppressLint("MissingPermission")
    fun loadPairedDevices() {
        val bluetoothManager = getApplication<Application>()
            .getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        val adapter = bluetoothManager?.adapter
        val devices = if (adapter != null && adapter.isEnabled) {
            adapter.bondedDevices.toList()
        } else emptyList()
        _pairedDevices.value = devices
    }

    /**
     * Launches on IO and passes the device and this view model to connectBluetoothCoroutine.
     */
    fun connectBluetooth(device: BluetoothDevice) {
        viewModelScope.launch(Dispatchers.IO) { connectBluetoothCoroutine(device, this@MainViewModel) }
    }

    /** Select a device found by poll scan and read its identity. */
    fun connectToFoundDevice(result: PollScanResult) {
        // setHartAddress clears uniqueAddress before the read. readDeviceIdentity therefore starts
        // with short frames to the chosen address and then learns the new unique address.
        setHartAddress(result.address)
        viewModelScope.launch(Dispatchers.IO) {
            readDeviceIdentity()
        }
    }

    fun connectUsb() {
        viewModelScope.launch(Dispatchers.IO) {
            Log.i(TAG, ">>> connectUsb start")
            HartFileLogger.logEvent("connectUsb start")
            // CONNECTING is posted before probing, so the UI shows progress even when no driver is
            // found.
            setConnectionState(ConnectionState.CONNECTING)
            val context = getApplication<Application>()
            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            val drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager)
            Log.i(TAG, "USB drivers found: ${drivers.size}")
            drivers.forEachIndexed { i, d ->
                val u = d.device
                Log.i(TAG, "  driver[$i]: vid=0x%04X pid=0x%04X name=%s ports=%d"
                    .format(u.vendorId, u.productId, u.deviceName, d.ports.size))
            }
            if (drivers.isEmpty()) {
                Log.e(TAG, "No USB drivers — cable not connected?")
                setError("USB устройство не найдено. Проверьте подключение кабеля.")
                return@launch
            }
            // Only the first driver found is used; other adapters plugged in at the same time are
            // ignored.
            val driver = drivers[0]
            if (!usbManager.hasPermission(driver.device)) {
                Log.e(TAG, "No USB permission for device ${driver.device.deviceName}")
                setError("Нет разрешения на USB. Подключите кабель и разрешите доступ.")
                return@launch
            }
            val conn = UsbSerialConnection(context, driver)
            try {
                conn.connect()
                // Assigned only after connect() returns, so sendCommand cannot reach a link that
                // failed to open.
                connection = conn
                Log.i(TAG, "USB connected, now reading device identity...")
                HartFileLogger.logEvent("USB connected OK, reading device identity...")
                setConnectionState(ConnectionState.CONNECTED)
                // readDeviceIdentity catches its own exceptions, so the catch below mainly handles
                // failures of connect().
                readDeviceIdentity()
            } catch (e: Exception) {
                Log.e(TAG, "connectUsb FAILED: ${e.message}", e)
                HartFileLogger.logError("connectUsb", e)
                setError("USB ошибка: ${e.message}")
                // Closes the connection object that failed to open.
                conn.close()
            }
        }
    }

    fun disconnect() {
        // stopPolling sets value directly, so disconnect has to be called on the main thread.
        // DISCONNECTED is also posted at once, before the link is actually closed on IO.
        stopPolling()
        setConnectionState(ConnectionState.DISCONNECTED)
        viewModelScope.launch(Dispatchers.IO) {
            HartFileLogger.logEvent("=== DISCONNECT ===")
            // Once connection is null, later sendCommand calls return null and readDdCommands
            // stops at its next check.
            connection?.close()
            connection = null
            // Clearing the field makes the next session start with short frames.
            uniqueAddress = null
            setConnectionState(ConnectionState.DISCONNECTED)
            withContext(Dispatchers.Main) {
                // Identity, variables and DD results are cleared together on Main so the UI never
                // mixes them with a new device's data.
                _state.value = _state.value?.copy(deviceInfo = null, tagInfo = null, variables = null)
                _ddResults.value = emptyMap()
            }
        }
    }

    // ── DD command execution ──

    fun executeDdCommand(command: Int, onResult: (Boolean, String) -> Unit) {
        // Inside the coroutine, the call resolves to the executeDdCommand overload that takes the
        // view model, not back to this method.
        viewModelScope.launch(Dispatchers.IO) { executeDdCommand(this@MainViewModel, command, onResult) }
    }

    // ── Loop Test ──

    /** Set loop current to specific value (mA). */
    fun loopTestSet(currentMa: Float) {
        val addr = _state.value?.hartAddress ?: 0
        viewModelScope.launch(Dispatchers.IO) {
            // Loop state and requested current are posted before the command is sent, so the
            // screen shows ACTIVE even if the device never answers.
            _state.postValue(_state.value?.copy(
                loopState = LoopTestState.ACTIVE,
                loopCurrent = currentMa,
                statusMessage = "Устанавливаю %.3f мА...".format(currentMa),
            ))
            // Cmd 40 data = Float32 (4 bytes), big-endian
            val currentData = ByteArray(4).apply {
                // toBits gives the IEEE-754 bit pattern, which is stored most significant byte
                // first: 12.0f gives 41 40 00 00 and 4.0f gives 40 80 00 00.
                val bits = currentMa.toBits()
                set(0, (bits ushr 24).toByte())
                set(1, (bits ushr 16).toByte())
                set(2, (bits ushr 8).toByte())
                set(3, bits.toByte())
            }
            val resp = sendCommand(buildFrame(40, currentData), "Cmd40_SetCurrent_$currentMa")
            // The result text is chosen in order: no reply, device error with both status bytes,
            // otherwise a confirmation.
            val msg = when {
                resp == null -> "Нет ответа от устройства"
                resp.hasError -> "Ошибка: ${resp.responseCodeName} (статус: %02X %02X)".format(resp.status1, resp.status2)
                else -> "Ток установлен: %.3f мА".format(currentMa)
            }
            _state.postValue(_state.value?.copy(statusMessage = msg))
        }
    }

    /** Exit Fixed Current Mode (Cmd 40 with 4 zero bytes). */
    fun loopTestExit() {
        val addr = _state.value?.hartAddress ?: 0
        viewModelScope.launch(Dispatchers.IO) {
            _state.postValue(_state.value?.copy(loopState = LoopTestState.EXITING, statusMessage = "Выхожу из Loop Test..."))
            // Four zero bytes encode the float 0.0 in the same big-endian layout loopTestSet uses.
            val exitData = ByteArray(4)
            val resp = sendCommand(buildFrame(40, exitData), "Cmd40_ExitLoop")
            val msg = if (resp != null && !resp.hasError) {
                "Loop Test завершён. Устройство вернулось в нормальный режим."
            } else {
                "Команда отправлена (проверьте устройство)"
            }
            // Returns to IDLE and clears loopCurrent whatever the reply, so the screen leaves loop
            // test even if the device did not confirm.
            _state.postValue(_state.value?.copy(loopState = LoopTestState.IDLE, loopCurrent = null, statusMessage = msg))
        }
    }

    // ── DD command reading ──

    /**
     * Reads DD commands one at a time, skipping codes above 255, write/dangerous
     * commands and commands that already have a result.
     * Stops when disconnected or after two consecutive missing responses.
     */
    fun readDdCommands(commands: List<Int>) {
        // Cancels a DD read still in progress. The older batch then stops at its next isActive
        // check or suspension.
        ddReadJob?.cancel()
        ddReadJob = viewModelScope.launch(Dispatchers.IO) {
            // The results are snapshotted once at the start; texts stored during this batch are
            // not re-checked.
            val cached = _ddResults.value ?: emptyMap()
            val toRead = commands.filter { code ->
                if (code > 255) return@filter false
                // Write and dangerous commands are never sent from here. Codes above 255 are
                // dropped before this check.
                if (code in SymParser.WRITE_COMMANDS || code in SymParser.DANGEROUS_COMMANDS) return@filter false
                val existing = cached[code]
                // A code is read again when it has no result or only one of these placeholder
                // texts; "Нет ответа" is also what parseCommandResponse returns for a null reply.
                // For example, [3, 300] with an empty cache reads only 3, provided 3 is in neither
                // command set.
                existing == null || existing == "Чтение..." || existing == "Нет ответа" || existing == "Связь потеряна"
            }.toList()

            if (toRead.isEmpty()) {
                // When nothing is left to read, the whole requested list goes to
                // fillDefaultDdResults and nothing is sent.
                withContext(Dispatchers.Main) { fillDefaultDdResults(this@MainViewModel, commands) }
                return@launch
            }

            HartFileLogger.logEvent("readDdCommands: ${toRead.size} commands: ${toRead.joinToString(",")}")
            withContext(Dispatchers.Main) { markDdResultsReading(this@MainViewModel, toRead, commands) }
            // The counter is reset for each batch, so errors from an earlier batch cannot stop
            // this one early.
            ddConsecutiveErrors = 0

            for (command in toRead) {
                if (!isActive) break
                // Checked before each send. Once the link is gone or two sends in a row got no
                // reply, the remaining commands are marked lost and the loop ends. For example,
                // null then null stops before the third command, while null, reply, null continues
                // because the reply resets the count.
                if (connection == null || ddConsecutiveErrors >= 2) {
                    HartFileLogger.logEvent("readDdCommands: stopping (conn=${connection != null}, errors=$ddConsecutiveErrors)")
                    withContext(Dispatchers.Main) { markDdResultsLost(this@MainViewModel, toRead) }
                    break
                }
                val resp = sendCommand(buildFrame(command, ByteArray(0)), "DdBatch_$command")
                HartFileLogger.logParsed(command, resp)
                // Only a missing reply counts as an error. A reply carrying an error code resets
                // the counter and is stored through parseCommandResponse.
                if (resp == null) {
                    ddConsecutiveErrors++
                    withContext(Dispatchers.Main) { storeDdErrorResult(command) }
                    continue
                }
                ddConsecutiveErrors = 0
                val result = parseCommandResponse(command, resp)
                withContext(Dispatchers.Main) { storeDdParsedResult(command, result) }
            }
            HartFileLogger.logEvent("readDdCommands: DONE (errors=$ddConsecutiveErrors)")
        }
    }

    // ── Variable polling ──

    /** Read dynamic variables (Cmd 3) once. Falls back to Cmd 1+2. */
    fun readVariables() {
        // Runs in its own coroutine, so readDeviceIdentity returns before these reads finish.
        viewModelScope.launch(Dispatchers.IO) {
            val addr = _state.value?.hartAddress ?: 0
            HartFileLogger.logEvent("readVariables start, address=$addr, longFrame=${uniqueAddress != null}")
            try {
                val cmd3Resp = sendCommand(buildFrame(3, ByteArray(0)), "Cmd3_ReadDynVars")
                HartFileLogger.logParsed(3, cmd3Resp)

                var vars = cmd3Resp?.let { HartParser.parseCmd3(it.data) }
                HartFileLogger.logCmd3Result(vars)

                // Falls back when Cmd3 got no reply, did not parse, or reported not supported.
                if (vars == null || cmd3Resp?.commandNotSupported == true) {
                    HartFileLogger.logEvent("Cmd3 failed/unsupported, falling back to Cmd1+Cmd2")
                    val cmd1Resp = sendCommand(buildFrame(1, ByteArray(0)), "Cmd1_ReadPV")
                    HartFileLogger.logParsed(1, cmd1Resp)
                    val pv = cmd1Resp?.let { HartParser.parseCmd1(it.data) }

                    val cmd2Resp = sendCommand(buildFrame(2, ByteArray(0)), "Cmd2_ReadLoop")
                    HartFileLogger.logParsed(2, cmd2Resp)
                    val loop = cmd2Resp?.let { HartParser.parseCmd2(it.data) }

                    // Only the PV, its unit, the loop current and the percent of range are filled
                    // from Cmd1 and Cmd2. If both fail, these fields are null, but a HartVariables
                    // object is still stored.
                    vars = HartVariables(
                        pv = pv?.second, pvUnit = pv?.first,
                        loopCurrentMa = loop?.first, percentRange = loop?.second,
                    )
                    HartFileLogger.logCmd3Result(vars)
                }
                withContext(Dispatchers.Main) { _state.value = _state.value?.copy(variables = vars) }
            } catch (e: Exception) {
                HartFileLogger.logError("readVariables", e)
            }
        }
    }

    /** Read dynamic variables once. */
    suspend fun readVariablesForTrend(): HartVariables? {
        // sendCommand blocks for at least the 500 ms pause on whatever dispatcher calls this
        // suspend function. Returns the parsed variables, or null on no reply, parse failure or
        // exception; the state is updated only on success.
        var result: HartVariables? = null
        try {
            val resp = sendCommand(buildFrame(3, ByteArray(0)), "Cmd3_Trend")
            val vars = resp?.let { HartParser.parseCmd3(it.data) }
            vars?.let {
                _state.postValue(_state.value?.copy(variables = it))
            }
            result = vars
        } catch (e: Exception) {
            HartFileLogger.logError("readVariablesForTrend", e)
        }
        return result
    }

    /** Refresh device variables (Cmd 9) — re-reads only vars already discovered by scan. */
    fun refreshDeviceVariables() {
        // Does nothing until a Cmd9 scan has stored a non-empty list.
        val currentState = _state.value ?: return
        val discovered = currentState.discoveredVariables ?: return
        if (discovered.isEmpty()) return
        val addr = _state.value?.hartAddress ?: 0
        viewModelScope.launch(Dispatchers.IO) {
            val refreshed = mutableListOf<DeviceVariable>()
            // Requests up to four codes per Cmd9 frame, and unused slots keep 0xFA. For example,
            // six variables give two frames, the second carrying c5, c6, 0xFA, 0xFA.
            for (group in discovered.chunked(4)) {
                if (!isActive) break
                val payload = ByteArray(4) { 0xFA.toByte() }
                group.forEachIndexed { i, v -> payload[i] = v.code.toByte() }
                val resp = sendCommand(buildFrame(9, payload), "Cmd9_refresh")
                HartFileLogger.logParsed(9, resp)
                val parsed = resp?.let { HartParser.parseCmd9(it.data) } ?: emptyList()
                for (v in group) {
                    // Keeps the old entry when the reply has no valid value for that code, so the
                    // list keeps the order and length of discovered.
                    refreshed.add(parsed.firstOrNull { it.code == v.code && it.isValid } ?: v)
                }
            }
            _state.postValue(_state.value?.copy(discoveredVariables = refreshed))
        }
    }

    // ── DIAGNOSTIC: try multiple formats for Cmd 17 and Cmd 40 ──

    fun runDiagnostics() {
        // Sends a fixed sequence and only logs the replies, leaving the UI state untouched: Cmd48,
        // Cmd15, four Cmd17 frames carrying packed tag and descriptor data, a Cmd13 read-back,
        // three Cmd40 frames and a Cmd0 through buildFrame. Cmd40 is the same command loopTestSet
        // uses to set the loop current.
        viewModelScope.launch(Dispatchers.IO) {
            HartFileLogger.logEvent("=== DIAGNOSTICS START ===")

            // 1. Read Additional Status (Cmd 48)
            HartFileLogger.logEvent("DIAG: Cmd48 — Read Additional Status")
            val cmd48Resp = sendCommand(buildFrame(48, ByteArray(0)), "Cmd48_AdditionalStatus")
            HartFileLogger.logParsed(48, cmd48Resp)
            if (cmd48Resp != null) {
                HartFileLogger.logEvent("DIAG Cmd48: status1=0x${"".format(cmd48Resp.status1)} respCode=${cmd48Resp.responseCode}(${cmd48Resp.responseCodeName}) data=${cmd48Resp.data.joinToString(" ") { "%02X".format(it) }}")
            }

            // 2. Read Range Info (Cmd 15) — range info
            HartFileLogger.logEvent("DIAG: Cmd15 — Read Range Info")
            val cmd15Resp = sendCommand(buildFrame(15, ByteArray(0)), "Cmd15_RangeInfo")
            HartFileLogger.logParsed(15, cmd15Resp)
            if (cmd15Resp != null) {
                val rangeInfo = HartParser.parseCmd15(cmd15Resp.data)
                if (rangeInfo != null) {
                    HartFileLogger.logEvent("DIAG Cmd15: unit=${rangeInfo.unitStr} upper=${rangeInfo.upperRange} lower=${rangeInfo.lowerRange} damping=${rangeInfo.dampingSeconds}")
                } else {
                    HartFileLogger.logEvent("DIAG Cmd15: respCode=${cmd15Resp.responseCode}(${cmd15Resp.responseCodeName}) data=${cmd15Resp.data.joinToString(" ") { "%02X".format(it) }}")
                }
            }

            // 3. Try writing tag with different variants (to find correct format)
            val u8 = encodePacked("HARTTEST", 6)
            // Packing gives 8 characters into 6 bytes for the tag and 16 characters into 12 bytes
            // for the descriptor.
            val ud = encodePacked("DIAGNOSTIC TEST ", 12)
            val emptyDesc = ByteArray(0)

            // Standard: 6 tag + 12 desc + 0 date
            val types = u8 + ud + emptyDesc
            // types is 18 bytes: 6 tag bytes followed by 12 descriptor bytes.
            HartFileLogger.logEvent("DIAG: Cmd17 std (${types.size}${types.joinToString(" ") { "%02X".format(it) }}")
            val cmd17_1 = sendCommand(buildFrame(17, types), "")
            HartFileLogger.logParsed(17, cmd17_1)
            HartFileLogger.logEvent("DIAG Cmd17 std: respCode=${cmd17_1?.responseCode}(${cmd17_1?.responseCodeName})")

            val bd = types + ByteArray(0)
            HartFileLogger.logEvent("DIAG: Cmd17 ext (${bd.size}${bd.joinToString(" ") { "%02X".format(it) }}")
            val cmd17_2 = sendCommand(buildFrame(17, bd), "")
            HartFileLogger.logParsed(17, cmd17_2)
            HartFileLogger.logEvent("DIAG Cmd17 ext: respCode=${cmd17_2?.responseCode}(${cmd17_2?.responseCodeName})")

            // Tag only 6 bytes (no desc/date)
            HartFileLogger.logEvent("DIAG: Cmd17 tagOnly (${u8.size}${u8.joinToString(" ") { "%02X".format(it) }}")
            val cmd17_3 = sendCommand(buildFrame(17, u8), "Cmd17_tagOnly_6B")
            HartFileLogger.logParsed(17, cmd17_3)
            HartFileLogger.logEvent("DIAG Cmd17 tagOnly: respCode=${cmd17_3?.responseCode}(${cmd17_3?.responseCodeName})")

            // Tag + desc only (18 bytes, no date)
            val td = u8+ud
            HartFileLogger.logEvent("DIAG: Cmd17 noDate (${td.size}${td.joinToString(" ") { "%02X".format(it) }}")
            val cmd17_4 = sendCommand(buildFrame(17, td), "Cmd17_noDate_18B")
            HartFileLogger.logParsed(17, cmd17_4)
            HartFileLogger.logEvent("DIAG Cmd17 noDate: respCode=${cmd17_4?.responseCode}(${cmd17_4?.responseCodeName})")

            // 4. Re-read tag to see if anything changed
            HartFileLogger.logEvent("DIAG: Cmd13 — Re-read Tag after write")
            // Read back after the Cmd17 frames, so the log shows whether any of them changed the
            // tag.
            val cmd13Resp = sendCommand(buildFrame(13, ByteArray(0)), "Cmd13_VerifyTag")
            HartFileLogger.logParsed(13, cmd13Resp)
            val verifyTag = cmd13Resp?.let { HartParser.parseCmd13(it.data) }
            if (verifyTag != null) {
                HartFileLogger.logEvent("DIAG Cmd13: tag='${verifyTag.tag}' desc='${verifyTag.descriptor}' date=${verifyTag.date}")
            }

            // 5. Try different Cmd 40 formats
            HartFileLogger.logEvent("DIAG: Cmd40 tests — trying different formats")

            val cmd40_1 = sendCommand(buildFrame(40, ByteArray(0)), "")
            HartFileLogger.logEvent("DIAG Cmd40 std mode=1 12mA: respCode=${cmd40_1?.responseCode}(${cmd40_1?.responseCodeName})")

            val cmd40_2 = sendCommand(buildFrame(40, ByteArray(0)), "Cmd40_noMode_12mA")
            HartFileLogger.logEvent("DIAG Cmd40 noMode 12mA: respCode=${cmd40_2?.responseCode}(${cmd40_2?.responseCodeName}) data=${cmd40_2?.data?.joinToString(" ") { "%02X".format(it) } ?: "null"}")

            // 4 zero bytes (exit)
            val exit = ByteArray(4); exit[0]=0; exit[1]=0; exit[2]=0; exit[3]=0
            // Sends four zero bytes, the same exit payload loopTestExit uses.
            val cmd40_3 = sendCommand(buildFrame(40, exit), "Cmd40_exit_diag")
            HartFileLogger.logEvent("DIAG Cmd40 exit 0mA: respCode=${cmd40_3?.responseCode}(${cmd40_3?.responseCodeName})")

            // 6. Try Cmd 0 with long frame to see if it responds
            HartFileLogger.logEvent("DIAG: Cmd0 via long frame")
            // Goes through buildFrame, so this is a long frame only when uniqueAddress is set.
            val cmd0Resp = sendCommand(buildFrame(0, ByteArray(0)), "Cmd0_LongFrame")
            HartFileLogger.logParsed(0, cmd0Resp)
            if (cmd0Resp != null) {
                HartFileLogger.logEvent("DIAG Cmd0 long: respCode=${cmd0Resp.responseCode} data=${cmd0Resp.data.joinToString(" ") { "%02X".format(it) }}")
            }

            HartFileLogger.logEvent("=== DIAGNOSTICS DONE ===")
        }
    }

    // ── Scan device specific variables (Command 9) ──
    fun scanDeviceVariables() {
        varScanJob?.cancel()
        varScanJob = viewModelScope.launch(Dispatchers.IO) {
            val addr = _state.value?.hartAddress ?: 0
            HartFileLogger.logEvent("=== scanDeviceVariables START === address=$addr")

            // discoveredVariables is null while scanning and becomes a list, possibly empty, at
            // the end. refreshDeviceVariables treats both null and empty as nothing to refresh.
            _state.postValue(_state.value?.copy(
                scanning = true,
                scanStatus = "Сканирование кодов 0–50...",
                discoveredVariables = null,
            ))

            val foundVars = mutableListOf<DeviceVariable>()
            var supported = true

            // Scan codes 0-50 in groups of 4; codes above 50 are padded with 250
            for (base in 0..50 step 4) {
                // Bases 0, 4, ..., 48 give 13 frames. The last one asks for 48, 49, 50 and the pad
                // value 250.
                if (!isActive || !supported) break
                val codes = IntArray(4) { col ->
                    val v = base + col
                    if (v <= 50) v else 250
                }

                HartFileLogger.logEvent("Cmd9 scan: codes ${codes.joinToString()}")

                // All four slots are overwritten from codes; 250.toByte() is the same byte 0xFA as
                // the fill value.
                val payload = ByteArray(4) { 0xFA.toByte() }
                for (i in codes.indices) {
                    payload[i] = codes[i].toByte()
                }

                val frame = buildFrame(9, payload)
                val resp = sendCommand(frame, "Cmd9_scan_$base-${base + 3}")
                HartFileLogger.logParsed(9, resp)

                // A silent batch is skipped and the scan goes on. A not-supported reply stops the
                // scan for good.
                if (resp == null) {
                    HartFileLogger.logEvent("Cmd9 scan codes $base-${base+3}: no response")
                    continue
                }
                if (resp.commandNotSupported) {
                    HartFileLogger.logEvent("Cmd9 scan: command not supported by device")
                    supported = false
                    break
                }

                val vars = HartParser.parseCmd9(resp.data)
                HartFileLogger.logCmd9Result(vars)
                for (v in vars) {
                    // Keeps valid entries with code 50 or below, first occurrence only, so the pad
                    // slot and repeated codes are dropped.
                    if (v.code <= 50 && v.isValid && foundVars.none { ex -> ex.code == v.code }) {
                        foundVars.add(v)
                    }
                }

                // Progress clamps the shown upper code at 50, e.g. base 48 shows 48–50.
                _state.postValue(_state.value?.copy(
                    scanStatus = "Проверка кодов ${base}–${minOf(base + 3, 50)}... (найдено ${foundVars.size})"
                ))
            }

            val statusMsg = when {
                !supported -> "Command 9 не поддерживается устройством"
                foundVars.isEmpty() -> "Специфичные переменные не обнаружены"
                else -> "Найдено переменных: ${foundVars.size}"
            }

            _state.postValue(_state.value?.copy(
                scanning = false,
                scanStatus = statusMsg,
                discoveredVariables = foundVars,
            ))
        }
    }

    // ── Poll scan all 16 short-frame addresses to discover HART devices ──

    fun startPollScan() {
        pollScanJob?.cancel()
        // Probes short-frame addresses 0 to 15 in order, with one or two exchanges per address.
        pollScanJob = viewModelScope.launch(Dispatchers.IO) {
            HartFileLogger.logEvent("=== PollScan START ===")
            // Reset on Main before probing, so results of an earlier scan disappear at once.
            withContext(Dispatchers.Main) { _state.value = _state.value?.copy(pollScanning = true, pollScanProgress = 0, scannedDevices = emptyList()) }
            val results = mutableListOf<PollScanResult>()
            for (addr in 0..15) {
                if (!isActive) break
                _state.postValue(_state.value?.copy(pollScanProgress = addr))
                HartFileLogger.logEvent("PollScan: probing address $addr")

                // Short-frame Cmd0 device probe
                val f0 = HartFrame.cmd0ReadUniqueId(address = addr)
                val r0 = sendCommand(f0, "Cmd0_PollScan_addr$addr")
                HartFileLogger.logParsed(0, r0)

                if (r0 == null) {
                    HartFileLogger.logEvent("PollScan addr=$addr: no response")
                } else {
                    HartFileLogger.logEvent("PollScan addr=$addr: commErr=${r0.communicationError} cmdNotSupp=${r0.commandNotSupported} status1=0x${"".format(r0.status1)} status2=0x${"".format(r0.status2)}")
                }
                // Addresses with no reply or a communication error are skipped. Any other reply,
                // even one marked command-not-supported, is listed as a device.
                if (r0 == null || r0.communicationError) {
                    continue
                }

                val info = HartParser.parseCmd0(r0.data)
                HartFileLogger.logCmd0Result(info)
                // Build unique address for long-frame Cmd13
                val ua = if (info != null) {
                    // The unique address is kept local, so a scan never changes the uniqueAddress
                    // that buildFrame uses for the connected device.
                    HartFrame.buildUniqueAddress(info.legacyMfrByte, info.legacyDevTypeByte, info.deviceId)
                } else null

                // Read tag via long frame when the unique address is known
                val tagFrame = if (ua != null) {
                    HartFrame.buildLongFrameRequest(13, ua)
                } else {
                    HartFrame.buildRequest(13, addr)
                }
                val rt = sendCommand(tagFrame, "Cmd13_PollScan_addr$addr")
                HartFileLogger.logParsed(13, rt)
                val tagInfo = rt?.let { HartParser.parseCmd13(it.data) }
                // A blank or missing tag and an unparsed Cmd0 get placeholder text, so every
                // listed device shows both a tag and an id string.
                var tag = if (rt != null) tagInfo?.tag ?: "" else ""
                val deviceIdHex = info?.deviceIdHex ?: "??????"
                if (tag.isBlank()) {
                    tag = "(без тэга)"
                }

                val result = PollScanResult(
                    address = addr,
                    deviceId = deviceIdHex,
                    tag = tag,
                    manufacturer = info?.manufacturerName ?: "",
                )
                results.add(result)
                HartFileLogger.logEvent("PollScan addr=$addr: FOUND device id=${info?.deviceIdHex}${info?.manufacturerName}")
                // The list is published after each find, so the UI fills in during the scan.
                withContext(Dispatchers.Main) { _state.value = _state.value?.copy(
                    scannedDevices = results.toList(),
                ) }
            }
            HartFileLogger.logEvent("=== PollScan DONE === found ${results.size} devices")
            // The final post turns the scanning flag off, sets progress to 15 and repeats the full
            // list.
            _state.postValue(_state.value?.copy(
                pollScanning = false,
                pollScanProgress = 15,
                scannedDevices = results.toList(),
            ))
        }
    }

    /**
     * Cancels the scan and clears the flag at once through value, so it must be called on the main
     * thread.
     */
    fun stopPollScan() {
        pollScanJob?.cancel()
        _state.value = _state.value?.copy(pollScanning = false)
    }

    // ── Auto-polling ──

    fun startPolling(intervalMs: Long = 2000L) {
        // Stops any earlier loop first, so only the newest loop keeps polling.
        stopPolling()
        pollingJob = viewModelScope.launch(Dispatchers.IO) {
            _state.postValue(_state.value?.copy(isPolling = true))
            // Each round is one Cmd3 exchange followed by the interval, so the period is
            // intervalMs plus the exchange time, at least 500 ms. Cancellation takes effect at
            // delay or at this check.
            while (isActive) {
                readVariablesInternal()
                delay(intervalMs)
            }
        }
    }

    /**
     * With no loop running, only isPolling is cleared. value is set directly, so this must be
     * called on the main thread.
     */
    fun stopPolling() {
        pollingJob?.cancel(); pollingJob = null
        _state.value = _state.value?.copy(isPolling = false)
    }

    // ── Write Tag/Descriptor/Date ──

    fun writeTag(tag: String, descriptor: String, onResult: (Boolean, String) -> Unit) {
        // Inside the coroutine, the call resolves to the writeTag overload that takes the view
        // model, and it runs on IO.
        viewModelScope.launch(Dispatchers.IO) { writeTag(tag, descriptor, this@MainViewModel, onResult) }
    }

    /**
     * viewModelScope's coroutines are cancelled by the framework when the view model is cleared.
     * Here the link and the logger are closed.
     */
    override fun onCleared() {
        HartFileLogger.logEvent("MainViewModel onCleared — closing connection and logger")
        connection?.close()
        HartFileLogger.close()
    }
}
