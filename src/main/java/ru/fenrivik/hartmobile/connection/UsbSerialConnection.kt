/*
 * Carries HART modem traffic over a USB serial adapter through the usb-serial-for-android driver.
 * connect opens the device through UsbManager, opens the driver's first port and sets 1200 baud, 8
 * data bits, odd parity and 1 stop bit. write and read then go through that port. close releases
 * the port and clears the reference, so calls before connect or after close throw IOException.
 */
package ru.fenrivik.hartmobile.connection

import android.content.Context
import android.hardware.usb.UsbManager
import android.util.Log
import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * USB-модем (CP210x) через первый порт драйвера: 1200 бод, 8 бит, нечётность, 1 стоп-бит.
 */
class UsbSerialConnection(private val context: Context, private val driver: UsbSerialDriver) : IConnection {
    private var port: UsbSerialPort? = null

    companion object {
        private const val TAG = "HART_USB"
        private const val WRITE_TIMEOUT_MS = 1000
        /** Пауза между байтами, после которой ответ считается завершённым. */
        private const val GAP_MS = 100
    }

    override fun connect() {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        val usbConnection = usbManager.openDevice(driver.device)
            ?: throw IOException("Не удалось открыть USB устройство")
        // Only ports[0] is used; a driver that exposes no ports throws IndexOutOfBoundsException
        // here.
        val p = driver.ports[0]
        p.open(usbConnection)
        p.setParameters(1200, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_ODD)
        port = p
        Log.i(TAG, "connected to ${driver.device.deviceName}")
    }

    private fun requirePort(): UsbSerialPort = port ?: throw IOException("USB не подключён")

    override fun write(data: ByteArray) {
        requirePort().write(data, WRITE_TIMEOUT_MS)
        Log.d(TAG, "TX ${UsbSerialConnectionKt.toHex(data)}")
    }

    override fun read(timeoutMs: Long): ByteArray {
        val p = requirePort()
        val rx = ByteArrayOutputStream()
        val buf = ByteArray(256)
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            // Each port read waits 50 ms while nothing has arrived, and GAP_MS once data has. A
            // read that returns 0 after data means the reply has ended. With timeoutMs 1000 and no
            // reply, about twenty 50 ms reads run before the empty result is returned.
            val n = p.read(buf, if (rx.size() > 0) GAP_MS else 50)
            if (n > 0) rx.write(buf, 0, n)
            else if (rx.size() > 0) break
        }
        Log.d(TAG, "RX ${UsbSerialConnectionKt.toHex(rx.toByteArray())}")
        return rx.toByteArray()
    }

    override fun flushInput() {
        val p = port ?: return
        val buf = ByteArray(256)
        while (p.read(buf, 10) > 0) { /* drop stale bytes */ }
    }

    override fun close() {
        try {
            port?.close()
        } catch (e: IOException) {
            Log.w(TAG, "close: ${e.message}")
        }
        port = null
    }
}
