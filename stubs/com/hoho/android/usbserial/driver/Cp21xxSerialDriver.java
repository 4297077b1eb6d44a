// Stand-in for usb-serial-for-android's Cp21xxSerialDriver (the library is not on Maven Central):
// a Silicon Labs CP210x USB-UART bridge with one port, driven through android.hardware.usb.
// Line settings are the CP210x vendor requests (Silicon Labs AN571); data goes over interface 0's
// bulk endpoints. Reading runs on a background thread that keeps one UsbRequest queued on the IN
// endpoint and collects what arrives, so read() can honour its timeout and keep late bytes.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Build;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class Cp21xxSerialDriver implements UsbSerialDriver {

    /**
     * Test hook, not in the real library: when set, every port that opens hands it its connection
     * (interface claimed, IN request queued), so a test can put a device behind that connection.
     */
    public static volatile Consumer<UsbDeviceConnection> onPortOpened;

    private final UsbDevice device;
    private final UsbSerialPort port;

    public Cp21xxSerialDriver(UsbDevice device) {
        this.device = device;
        this.port = new Cp21xxSerialPort(device);
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        // Always this one port on interface 0. The library itself makes one port per interface of
        // the device.
        return Collections.singletonList(port);
    }

    /** The single UART of a CP2102/CP2104-style bridge (interface 0). */
    public static class Cp21xxSerialPort implements UsbSerialPort {

        // CP210x vendor requests (AN571): host to device, vendor type, interface recipient.
        private static final int REQTYPE_HOST_TO_DEVICE = 0x41;
        private static final int IFC_ENABLE = 0x00;
        private static final int SET_LINE_CTL = 0x03;
        private static final int SET_BAUDRATE = 0x1E;
        private static final int UART_ENABLE = 0x0001;
        private static final int UART_DISABLE = 0x0000;
        private static final int CONTROL_TIMEOUT_MS = 5000;

        // Under Robolectric, ShadowUsbRequest.queue blocks on a java.io pipe until the whole buffer
        // is filled (requestWait then returns at once), and the pipe only looks for new bytes once
        // a second. So there the IN request asks for one byte at a time, and a waiting read()
        // interrupts the reader every POKE_MS to look again (an interrupted one-byte queue() takes
        // nothing, so no byte is lost). A real device gets a full packet buffer and no pokes.
        private static final boolean ROBOLECTRIC = "robolectric".equals(Build.FINGERPRINT);
        private static final long POKE_MS = 10;
        private static final long GAP_MS = 5;

        private final UsbDevice device;
        private final Object lock = new Object();

        private UsbDeviceConnection connection;
        private UsbInterface usbInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;
        private UsbRequest readRequest;
        private Thread readerThread;
        private volatile boolean closing;

        // Bytes received but not yet read (guarded by lock).
        private byte[] pending = new byte[256];
        private int pendingLength;

        public Cp21xxSerialPort(UsbDevice device) {
            this.device = device;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (connection == null) throw new IllegalArgumentException("Connection is null");
            synchronized (lock) {
                if (this.connection != null) throw new IOException("Already open");
                this.connection = connection;
                closing = false;
                pendingLength = 0;
            }
            try {
                if (device.getInterfaceCount() < 1) throw new IOException("Device has no interface");
                usbInterface = device.getInterface(0);
                if (!connection.claimInterface(usbInterface, true)) {
                    throw new IOException("Could not claim interface 0");
                }
                for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                    UsbEndpoint ep = usbInterface.getEndpoint(i);
                    if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) readEndpoint = ep;
                    else writeEndpoint = ep;
                }
                if (readEndpoint == null || writeEndpoint == null) {
                    throw new IOException("Interface 0 lacks a bulk IN or OUT endpoint");
                }
                control(IFC_ENABLE, UART_ENABLE, null);
                readRequest = new UsbRequest();
                if (!readRequest.initialize(connection, readEndpoint)) {
                    throw new IOException("Could not initialize the IN request");
                }
                readerThread = new Thread(this::readLoop, "cp21xx-read");
                readerThread.setDaemon(true);
                readerThread.start();
                Consumer<UsbDeviceConnection> hook = onPortOpened;
                if (hook != null) hook.accept(connection);
            } catch (IOException | RuntimeException e) {
                try {
                    close();
                } catch (IOException ignored) {
                    // the first error is the one to report
                }
                throw e;
            }
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            checkOpen();
            if (baudRate <= 0) throw new IllegalArgumentException("Invalid baud rate " + baudRate);
            if (dataBits < 5 || dataBits > 8) throw new IllegalArgumentException("Invalid data bits " + dataBits);
            if (parity < 0 || parity > 4) throw new IllegalArgumentException("Invalid parity " + parity);
            int stopCode;
            switch (stopBits) {
                case STOPBITS_1: stopCode = 0; break;
                case 3: stopCode = 1; break; // 1.5 stop bits in the library's numbering
                case 2: stopCode = 2; break;
                default: throw new IllegalArgumentException("Invalid stop bits " + stopBits);
            }
            // Baud rate: 4 bytes, little-endian.
            byte[] baud = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24)};
            control(SET_BAUDRATE, 0, baud);
            // Line control: word length in bits 15..8, parity in bits 7..4, stop bits in 3..0.
            control(SET_LINE_CTL, (dataBits << 8) | (parity << 4) | stopCode, null);
        }

        @Override
        public void write(byte[] src, int timeoutMs) throws IOException {
            UsbDeviceConnection conn = checkOpen();
            int offset = 0;
            while (offset < src.length) {
                int n = conn.bulkTransfer(writeEndpoint, src, offset, src.length - offset, timeoutMs);
                if (n <= 0) throw new IOException("Write failed after " + offset + " of " + src.length + " bytes");
                offset += n;
            }
        }

        @Override
        public int read(byte[] dest, int timeoutMs) throws IOException {
            checkOpen();
            if (dest.length == 0) return 0;
            long deadline = System.nanoTime() + timeoutMs * 1_000_000L;
            synchronized (lock) {
                while (pendingLength == 0) {
                    if (connection == null || closing) throw new IOException("Port closed");
                    long waitMs = ROBOLECTRIC ? POKE_MS : 0;
                    if (timeoutMs > 0) {
                        long left = (deadline - System.nanoTime() + 999_999) / 1_000_000;
                        if (left <= 0) return 0;
                        waitMs = waitMs == 0 ? left : Math.min(waitMs, left);
                    }
                    try {
                        lock.wait(waitMs);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException("Read interrupted");
                    }
                    if (ROBOLECTRIC && pendingLength == 0 && readerThread != null) readerThread.interrupt();
                }
                if (ROBOLECTRIC) {
                    // Bytes come in one by one there: take the whole burst, until GAP_MS pass quietly.
                    int seen;
                    do {
                        seen = pendingLength;
                        try {
                            lock.wait(GAP_MS);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    } while (pendingLength != seen && pendingLength < dest.length);
                }
                int n = Math.min(dest.length, pendingLength);
                System.arraycopy(pending, 0, dest, 0, n);
                System.arraycopy(pending, n, pending, 0, pendingLength - n);
                pendingLength -= n;
                return n;
            }
        }

        @Override
        public void close() throws IOException {
            UsbDeviceConnection conn;
            synchronized (lock) {
                conn = connection;
                if (conn == null) return;
                closing = true;
                lock.notifyAll();
            }
            if (readRequest != null) {
                // Closing the request ends its pending transfer, which lets the reader thread stop.
                readRequest.cancel();
                readRequest.close();
            }
            if (readerThread != null && readerThread != Thread.currentThread()) {
                readerThread.interrupt();
                try {
                    readerThread.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            try {
                if (usbInterface != null) {
                    control(IFC_ENABLE, UART_DISABLE, null);
                    conn.releaseInterface(usbInterface);
                }
            } catch (IOException | RuntimeException ignored) {
                // the device may already be gone
            }
            conn.close();
            synchronized (lock) {
                connection = null;
                readRequest = null;
                readerThread = null;
                usbInterface = null;
                readEndpoint = null;
                writeEndpoint = null;
                pendingLength = 0;
            }
        }

        // Keeps the IN request queued and moves every completed transfer into the pending buffer.
        private void readLoop() {
            UsbDeviceConnection conn = connection;
            UsbRequest request = readRequest;
            int chunk = ROBOLECTRIC ? 1 : Math.max(1, readEndpoint.getMaxPacketSize());
            ByteBuffer buffer = ByteBuffer.allocate(chunk);
            while (!closing) {
                buffer.clear();
                UsbRequest done = null;
                try {
                    if (request.queue(buffer)) done = conn.requestWait();
                } catch (RuntimeException e) {
                    done = null; // request closed under us, or a transfer error
                }
                if (closing) break;
                if (done != request) {
                    // Nothing delivered (a poke from read(), or a pipe between writers): again soon.
                    Thread.interrupted();
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        // poked while pausing: go on at once
                    }
                    continue;
                }
                buffer.flip();
                synchronized (lock) {
                    int n = buffer.remaining();
                    if (pendingLength + n > pending.length) {
                        pending = java.util.Arrays.copyOf(pending, Math.max(pending.length * 2, pendingLength + n));
                    }
                    buffer.get(pending, pendingLength, n);
                    pendingLength += n;
                    lock.notifyAll();
                }
            }
        }

        private void control(int request, int value, byte[] data) throws IOException {
            int length = data == null ? 0 : data.length;
            int result = connection.controlTransfer(REQTYPE_HOST_TO_DEVICE, request, value,
                    usbInterface.getId(), data, length, CONTROL_TIMEOUT_MS);
            if (result < 0) throw new IOException("Control request 0x" + Integer.toHexString(request) + " failed");
        }

        private UsbDeviceConnection checkOpen() throws IOException {
            UsbDeviceConnection conn = connection;
            if (conn == null || closing) throw new IOException("Port not open");
            return conn;
        }
    }
}
