/*
 * Adds placeholder texts for commands that have no result yet and are never sent automatically.
 * Commands that already have an entry, and ordinary read commands, are left as they are.
 */
package ru.fenrivik.hartmobile.ui

import ru.fenrivik.hartmobile.dd.SymParser

internal fun fillDefaultDdResults(viewModel: MainViewModel, commands: List<Int>) {
    val currentResults = viewModel._ddResults.value ?: emptyMap()
    val updated = currentResults.toMutableMap()
    for (cmd in commands) {
        if (!updated.containsKey(cmd)) {
            // Checked in order, so for example command 300 gets the extended text even if it is
            // also listed as dangerous.
            val text = when {
                cmd > 255 -> "Расширенная команда (>255)"
                cmd in SymParser.DANGEROUS_COMMANDS -> "Не отправляется автоматически (опасно)"
                cmd in SymParser.WRITE_COMMANDS -> "Команда записи (нужны данные)"
                else -> continue
            }
            updated[cmd] = text
        }
    }
    viewModel._ddResults.value = updated
}
