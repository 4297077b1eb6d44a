// Stand-in for usb-serial-for-android's UsbSerialPort (the library is not on Maven Central).
// Only the constants and methods this app calls; constant values match the library's.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.Closeable;
import java.io.IOException;

public interface UsbSerialPort extends Closeable {

    int DATABITS_8 = 8;

    int STOPBITS_1 = 1;

    int PARITY_NONE = 0;
    int PARITY_ODD = 1;

    /** Claims the port's interface on an opened connection; the port owns the connection from now on. */
    void open(UsbDeviceConnection connection) throws IOException;

    /** Sets baud rate, data bits (5..8), stop bits (STOPBITS_1, 2) and parity (PARITY_*). */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /** Writes all of src to the device; timeoutMs applies to each USB transfer (0 = no limit). */
    void write(byte[] src, int timeoutMs) throws IOException;

    /**
     * Reads what has arrived, waiting up to timeoutMs for the first byte (0 = wait until data).
     * Returns the number of bytes copied into dest, 0 when nothing arrived in time.
     */
    int read(byte[] dest, int timeoutMs) throws IOException;

    /** Stops reading, releases the interface and closes the connection. */
    @Override
    void close() throws IOException;
}
