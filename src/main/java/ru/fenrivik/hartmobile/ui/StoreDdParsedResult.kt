package ru.fenrivik.hartmobile.ui

/**
 * Only the text half of the parsed pair is stored; the success flag is dropped.
 */
internal fun MainViewModel.storeDdParsedResult(cmdNumber: Int, parsed: Pair<Boolean, String>) {
    // Copies into a new map so the LiveData value changes identity and observers fire.
    val newResults = _ddResults.value.orEmpty().toMutableMap()
    newResults[cmdNumber] = parsed.second
    _ddResults.value = newResults
}
