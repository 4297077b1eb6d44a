/*
 * Sets the reading marker for every command in toRead and overwrites any earlier result. Then it
 * fills the other commands that have no entry with the same defaults as fillDefaultDdResults,
 * except that the dangerous text is shorter.
 */
package ru.fenrivik.hartmobile.ui

import ru.fenrivik.hartmobile.dd.SymParser

internal fun markDdResultsReading(viewModel: MainViewModel, toRead: List<Int>, commands: List<Int>) {
    val currentResults = viewModel._ddResults.value ?: emptyMap()
    val updated = currentResults.toMutableMap()
    for (cmd in toRead) {
        updated[cmd] = "Чтение..."
    }
    // The entries in toRead already exist at this point, so they never get a default text.
    for (cmd in commands) {
        if (!updated.containsKey(cmd)) {
            val text = when {
                cmd > 255 -> "Расширенная команда (>255)"
                cmd in SymParser.DANGEROUS_COMMANDS -> "Не отправляется автоматически"
                cmd in SymParser.WRITE_COMMANDS -> "Команда записи (нужны данные)"
                else -> continue
            }
            updated[cmd] = text
        }
    }
    viewModel._ddResults.value = updated
}
