/*
 * Sends one command 9 request per batch of four codes, collects every parsed variable except
 * padding, then merges the results into the existing list and posts them with postValue.
 */
package ru.fenrivik.hartmobile.ui

import ru.fenrivik.hartmobile.protocol.DeviceVariable
import ru.fenrivik.hartmobile.protocol.HartFileLogger
import ru.fenrivik.hartmobile.protocol.HartParser

/** Re-reads the given device variables with command 9, four codes per request, and merges the fresh values into the state. */
internal fun MainViewModel.refreshDeviceVariables(existing: List<DeviceVariable>) {
    val updated = mutableListOf<DeviceVariable>()
    val codes = existing.map { it.code }
    for (chunk in codes.indices step 4) {
        // A short last batch is padded with 250, e.g. five codes make a second request of the
        // fifth code plus three 250s.
        val chunkCodes = (0..3).map { codes.getOrElse(chunk + it) { 250 } }
        val data = ByteArray(4) { 0xFA.toByte() }
        chunkCodes.forEachIndexed { i, c -> data[i] = c.toByte() }
        val resp = sendCommand(buildFrame(9, data), "Cmd9_refresh_${chunkCodes.joinToString()}")
        HartFileLogger.logParsed(9, resp)
        // A batch with no response or an unsupported command adds nothing, so its variables keep
        // their old values.
        if (resp != null && !resp.commandNotSupported) {
            val vars = HartParser.parseCmd9(resp.data)
            HartFileLogger.logCmd9Result(vars)
            updated += vars.filter { it.code != 250 }  // skip padding slots
        }
    }
    // If every batch fails, the state is left untouched.
    if (updated.isNotEmpty()) {
        // Keeps the order and length of the existing list, and each code takes its first fresh
        // match.
        val merged = existing.map { ev -> updated.find { it.code == ev.code } ?: ev }
        _state.postValue(_state.value?.copy(discoveredVariables = merged))
    }
}
