package ru.fenrivik.hartmobile.ui

import ru.fenrivik.hartmobile.protocol.DeviceVariable
import ru.fenrivik.hartmobile.protocol.HartDeviceInfo
import ru.fenrivik.hartmobile.protocol.HartTagInfo
import ru.fenrivik.hartmobile.protocol.HartVariables

/**
 * Всё состояние экранов, которое ведёт MainViewModel.
 */
data class UiState(
    val hartAddress: Int = 0,
    val connectionState: ConnectionState = ConnectionState.DISCONNECTED,
    val errorMessage: String? = null,
    val deviceInfo: HartDeviceInfo? = null,
    val tagInfo: HartTagInfo? = null,
    val variables: HartVariables? = null,
    val isPolling: Boolean = false,
    // Cmd 9 scan of device variables
    val scanning: Boolean = false,
    val scanStatus: String? = null,
    val discoveredVariables: List<DeviceVariable>? = null,
    // Poll scan of addresses 0–15
    val pollScanning: Boolean = false,
    val pollScanProgress: Int = 0,
    val scannedDevices: List<PollScanResult> = emptyList(),
    // Loop Test (Cmd 40)
    val loopState: LoopTestState = LoopTestState.IDLE,
    val loopCurrent: Float? = null,
    val statusMessage: String? = null,
)
