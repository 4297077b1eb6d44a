package ru.fenrivik.hartmobile.ui

/**
 * Only the text half of the parsed pair is stored; the Int is dropped.
 */
private fun MainViewModel.storeDdParsedResult(cmdNumber: Int, parsed: Pair<Int, String>) {
    // Copies into a new map so the LiveData value changes identity and observers fire.
    val newResults = _ddResults.value.orEmpty().toMutableMap()
    newResults[cmdNumber] = parsed.second
    _ddResults.value = newResults
}
