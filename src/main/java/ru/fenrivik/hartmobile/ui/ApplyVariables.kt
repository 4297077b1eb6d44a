/*
 * Sets the state's variables, with null clearing them; a null state stays null.
 */
package ru.fenrivik.hartmobile.ui

import ru.fenrivik.hartmobile.protocol.HartVariables

internal fun MainViewModel.applyVariables(vars: HartVariables?) {
    _state.value = _state.value?.copy(variables = vars)
}
