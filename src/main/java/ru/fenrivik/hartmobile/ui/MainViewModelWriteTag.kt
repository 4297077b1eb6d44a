/*
 * Writes a device's long tag and, when a descriptor is given, its short tag, descriptor and
 * current date, then reads them back. writeTag runs a fixed sequence: Cmd 22 write, an optional
 * Cmd 18 write, a 1.5 s pause, then Cmd 20 and Cmd 13 reads. Each frame is built and sent through
 * MainViewModel and logged with HartFileLogger. Outcomes of the writes accumulate in a detail
 * list. The read-back info is applied to the model on the main dispatcher before onResult is
 * called, also on main.
 */
package ru.fenrivik.hartmobile.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import ru.fenrivik.hartmobile.protocol.HartFileLogger
import ru.fenrivik.hartmobile.protocol.HartParser
import ru.fenrivik.hartmobile.protocol.HartTagInfo
import java.util.Calendar

/**
 * Only called from writeTag inside withContext(Dispatchers.Main).
 */
private fun updateTagInfo(model: MainViewModel, info: HartTagInfo) {
    model.applyFinalTagInfo(info)
}

internal suspend fun writeTag(
    tag: String, descriptor: String,
    model: MainViewModel,
    onResult: (Boolean, String) -> Unit,
) {
    HartFileLogger.logEvent("=== writeTag START === tag='$tag' desc='$descriptor'")

    var writeOk = false
    val detail = mutableListOf<String>()

    // Cmd 22 — запись длинного тега
    val longTagBytes = tag.uppercase().padEnd(32, ' ').take(32).toByteArray(Charsets.ISO_8859_1)
    HartFileLogger.logEvent("Cmd22 (Write Long Tag, 32B)")
    // longTagBytes is 32 bytes: the tag is uppercased and space-padded or cut to 32 chars, and
    // ISO-8859-1 gives one byte per char, so "pt-101" is sent as "PT-101" plus 26 spaces.
    val cmd22Response = model.sendCommand(model.buildFrame(22, longTagBytes), "Cmd22_WriteLongTag")
    HartFileLogger.logParsed(22, cmd22Response)
    cmd22Response?.also {
        if (it.hasError) {
            detail.add("Cmd 22: ${it.responseCodeName}")
            HartFileLogger.logEvent("Cmd22 FAILED: ${it.responseCodeName}")
        } else {
            // writeOk reflects only Cmd 22. A failed or missing Cmd 18 response adds no detail and
            // does not clear it.
            writeOk = true
            detail.add("Тэг записан")
            HartFileLogger.logEvent("Cmd22 OK")
        }
    } ?: run { 
        // A missing response leaves writeOk false.
        detail.add("Cmd 22: нет ответа")
    }

    // Cmd 18 — короткий тег, дескриптор и дата
    if (descriptor.isNotBlank()) {
        // The short tag is cut or padded to 8 chars and packed into 6 bytes. The descriptor is cut
        // or padded to 16 chars and packed into 12 bytes.
        val tagPacked = model.encodePacked(tag.uppercase().padEnd(8, ' ').take(8), 6)
        val descData = descriptor.uppercase().padEnd(16, ' ').take(16)
        val descPacked = model.encodePacked(descData, 12)
        val cal = Calendar.getInstance()
        // Calendar months are zero-based, hence the +1. The year is sent as its offset from 1900.
        val dateBytes = byteArrayOf(cal.get(Calendar.DAY_OF_MONTH).toByte(), (cal.get(Calendar.MONTH) + 1).toByte(), (cal.get(Calendar.YEAR) - 1900).toByte())
        // Cmd 18 payload is 21 bytes: 6 bytes of packed tag, 12 of packed descriptor and 3 of date.
        val msgData = tagPacked + descPacked + dateBytes
        HartFileLogger.logEvent("Cmd18 (21B) for descriptor")
        val cmd18Response = model.sendCommand(model.buildFrame(18, msgData), "Cmd18_WriteDesc")
        HartFileLogger.logParsed(18, cmd18Response)
        if (cmd18Response != null && !cmd18Response.hasError) {
            detail.add("Дескриптор записан")
            HartFileLogger.logEvent("Cmd18 OK")
        } else {
            HartFileLogger.logEvent("Cmd18: ${cmd18Response?.responseCodeName ?: "нет ответа"}")
        }
    }

    // Верификация через Cmd 20 и Cmd 13
    delay(1500)
    val v20 = model.sendCommand(model.buildFrame(20), "Cmd20_Verify")
    HartFileLogger.logParsed(20, v20)
    // lt is null on no response, an error, or empty data.
    val lt = if (v20 != null && !v20.hasError && v20.data.isNotEmpty()) {
        val lt = String(v20.data, Charsets.ISO_8859_1).trim()
        HartFileLogger.logEvent("Verify Cmd20: '$lt'")
        lt
    } else null
    
    val v13 = model.sendCommand(model.buildFrame(13), "Cmd13_Verify")
    HartFileLogger.logParsed(13, v13)
    val info = v13?.let { HartParser.parseCmd13(it.data) }
    if (info != null) {
        HartFileLogger.logEvent("Verify Cmd13: tag='${info.tag}' desc='${info.descriptor}' date=${info.date}")
    }
    
    // Обновляем tagInfo прочитанными из прибора данными
    val verifiedInfo = HartTagInfo(
        tag = lt ?: info?.tag ?: "",
        descriptor = info?.descriptor ?: "",
        date = info?.date ?: ""
    )
    // The tag prefers Cmd 20's value, then Cmd 13's. If both reads fail, every field is set to an
    // empty string.
    withContext(Dispatchers.Main) {
        updateTagInfo(model, verifiedInfo)
    }

    withContext(Dispatchers.Main) {
        onResult(writeOk, detail.joinToString(". "))
    }
}
