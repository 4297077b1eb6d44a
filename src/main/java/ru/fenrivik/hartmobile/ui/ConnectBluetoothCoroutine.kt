/*
 * Opens a Bluetooth SPP link to the chosen device and brings the view model from CONNECTING to
 * CONNECTED, then asks it to read the device identity. The connection is stored on the model only
 * after connect() returns. Any exception from connecting or from the identity read is logged,
 * reported through setError and ends in closing the socket.
 */
package ru.fenrivik.hartmobile.ui

import android.bluetooth.BluetoothDevice
import android.util.Log
import ru.fenrivik.hartmobile.connection.BluetoothSppConnection
import ru.fenrivik.hartmobile.protocol.HartFileLogger

internal suspend fun connectBluetoothCoroutine(device: BluetoothDevice, model: MainViewModel) {
    Log.i("HART_VM", ">>> connectBluetooth: name=${device.name} addr=${device.address}")
    HartFileLogger.logEvent("connectBluetooth: name=${device.name} addr=${device.address}")
    model.setConnectionState(ConnectionState.CONNECTING)
    val conn = BluetoothSppConnection(device)
    try {
        conn.connect()
        // Stored before the state turns CONNECTED, so the model holds the live link by the time
        // readDeviceIdentity runs.
        model.connection = conn
        Log.i("HART_VM", "BT socket connected, now reading device identity...")
        HartFileLogger.logEvent("BT socket connected OK, reading device identity...")
        model.setConnectionState(ConnectionState.CONNECTED)
        model.readDeviceIdentity()
    } catch (e: Exception) {
        Log.e("HART_VM", "connectBluetooth FAILED: ${e.message}", e)
        HartFileLogger.logError("connectBluetooth", e)
        model.setError("BT ошибка: ${e.message}")
        // Closes the socket that this call opened, whichever step failed.
        conn.close()
    }
}
