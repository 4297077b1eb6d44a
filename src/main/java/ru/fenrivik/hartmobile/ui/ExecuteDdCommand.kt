/*
 * Runs one DD command: it builds a frame, sends it, logs the raw reply and parses it into a
 * success flag and a text. On the main thread it stores the text under the command number in the
 * results map, then passes both values to the callback.
 */
package ru.fenrivik.hartmobile.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.fenrivik.hartmobile.protocol.HartFileLogger

internal suspend fun executeDdCommand(viewModel: MainViewModel, cmdNumber: Int, onResult: (Boolean, String) -> Unit) {
    HartFileLogger.logEvent("executeDdCommand: Cmd $cmdNumber")
    val frame = viewModel.buildFrame(cmdNumber)
    val rawResponse = viewModel.sendCommand(frame, "DdCmd_$cmdNumber")
    HartFileLogger.logParsed(cmdNumber, rawResponse)
    val parsed = viewModel.parseCommandResponse(cmdNumber, rawResponse)
    withContext(Dispatchers.Main) {
        val currentResults = viewModel._ddResults.value ?: emptyMap()
        val updated = currentResults.toMutableMap()
        updated[cmdNumber] = parsed.second
        // A new map replaces the old one, so the stored value changes identity rather than being
        // mutated in place.
        viewModel._ddResults.value = updated
    }
    withContext(Dispatchers.Main) {
        onResult(parsed.first, parsed.second)
    }
}
