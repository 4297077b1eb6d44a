/*
 * Changes only entries still showing the reading marker to the lost-link text, so results that
 * already arrived are kept.
 */
package ru.fenrivik.hartmobile.ui

internal fun markDdResultsLost(viewModel: MainViewModel, toRead: List<Int>) {
    val currentResults = viewModel._ddResults.value ?: emptyMap()
    val updated = currentResults.toMutableMap()
    for (cmd in toRead) {
        if (updated[cmd] == "Чтение...") {
            updated[cmd] = "Связь потеряна"
        }
    }
    viewModel._ddResults.value = updated
}
