/*
 * Carries HART modem traffic over a Bluetooth RFCOMM socket. connect opens the socket and stores
 * it, write and read use its streams, and close drops it. Reads have no framing of their own, so a
 * reply counts as complete once bytes stop arriving for GAP_MS. Calling write or read before
 * connect, or after close, throws IOException from requireSocket.
 */
package ru.fenrivik.hartmobile.connection

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.util.Log
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.UUID

/**
 * Bluetooth-модем через RFCOMM-сокет профиля SPP.
 */
class BluetoothSppConnection(private val device: BluetoothDevice) : IConnection {
    private var socket: BluetoothSocket? = null

    companion object {
        private const val TAG = "HART_BT"
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        /** Пауза между байтами, после которой ответ считается завершённым. */
        private const val GAP_MS = 100L
    }

    @SuppressLint("MissingPermission")
    override fun connect() {
        val s = device.createRfcommSocketToServiceRecord(SPP_UUID)
        // The socket is stored only after connect() returns. A failed connect therefore leaves
        // socket null, and later writes and reads fail with IOException.
        s.connect()
        socket = s
        Log.i(TAG, "connected to ${device.address}")
    }

    private fun requireSocket(): BluetoothSocket = socket ?: throw IOException("Bluetooth не подключён")

    override fun write(data: ByteArray) {
        val out = requireSocket().outputStream
        out.write(data)
        out.flush()
        Log.d(TAG, "TX ${BluetoothSppConnectionKt.toHex(data)}")
    }

    override fun read(timeoutMs: Long): ByteArray {
        val input = requireSocket().inputStream
        val rx = ByteArrayOutputStream()
        val deadline = System.currentTimeMillis() + timeoutMs
        var lastRx = 0L
        // Polls available() every 10 ms. For example, if bytes arrive up to 30 ms and then stop,
        // the loop ends once 100 ms have passed since the last byte, near 130 ms. A silent device
        // runs the loop to the deadline and yields an empty array.
        while (System.currentTimeMillis() < deadline) {
            val n = input.available()
            if (n > 0) {
                val buf = ByteArray(n)
                rx.write(buf, 0, input.read(buf))
                lastRx = System.currentTimeMillis()
            } else if (rx.size() > 0 && System.currentTimeMillis() - lastRx > GAP_MS) {
                break
            } else {
                Thread.sleep(10)
            }
        }
        Log.d(TAG, "RX ${BluetoothSppConnectionKt.toHex(rx.toByteArray())}")
        return rx.toByteArray()
    }

    override fun flushInput() {
        val input = socket?.inputStream ?: return
        while (input.available() > 0) input.skip(input.available().toLong())
    }

    override fun close() {
        try {
            socket?.close()
        } catch (e: IOException) {
            Log.w(TAG, "close: ${e.message}")
        }
        socket = null
    }
}
