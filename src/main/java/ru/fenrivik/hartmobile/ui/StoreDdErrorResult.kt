/*
 * Stores one command's failure text in a copied results map.
 */
package ru.fenrivik.hartmobile.ui

internal fun MainViewModel.storeDdErrorResult(cmdNumber: Int) {
    val errors = _ddResults.value.orEmpty().toMutableMap()
    // With two or more consecutive errors the text reports a lost link.
    errors[cmdNumber] = if (ddConsecutiveErrors >= 2) "Связь потеряна" else "Нет ответа"
    _ddResults.value = errors
}
