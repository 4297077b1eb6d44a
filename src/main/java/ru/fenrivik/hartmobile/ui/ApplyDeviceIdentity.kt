/*
 * Writes the device info and tag info into the current state in one update.
 */
package ru.fenrivik.hartmobile.ui

import ru.fenrivik.hartmobile.protocol.HartDeviceInfo
import ru.fenrivik.hartmobile.protocol.HartTagInfo

internal fun MainViewModel.applyDeviceIdentity(deviceInfo: HartDeviceInfo, tagInfo: HartTagInfo?) {
    // A null state stays null.
    _state.value = _state.value?.copy(deviceInfo = deviceInfo, tagInfo = tagInfo)
}
