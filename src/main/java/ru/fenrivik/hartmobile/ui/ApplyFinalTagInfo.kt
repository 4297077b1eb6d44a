/*
 * Sets the state's tag info, with null clearing it; a null state stays null.
 */
package ru.fenrivik.hartmobile.ui

import ru.fenrivik.hartmobile.protocol.HartTagInfo

internal fun MainViewModel.applyFinalTagInfo(finalTagInfo: HartTagInfo?) {
    _state.value = _state.value?.copy(tagInfo = finalTagInfo)
}
