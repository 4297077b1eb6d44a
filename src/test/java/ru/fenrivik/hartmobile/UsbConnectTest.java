/*
 * These Robolectric tests cover the USB connect button. A CP2102 is registered with the shadow
 * UsbManager, with or without permission, before the button is tapped. Without a device or
 * permission the app stays on the scan screen and shows a hint toast. With permission, the
 * driver's open hook puts the bench's device behind the connection's shadow streams, and the test
 * checks the device screen and the requests sent.
 */
package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.hoho.android.usbserial.driver.Cp21xxSerialDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Connecting through a CP210x USB modem. */
@RunWith(RobolectricTestRunner.class)
public class UsbConnectTest {
    private final HartBench bench = new HartBench();

    @After
    public void tearDown() {
        bench.close();
    }

    /** A CP2102 (vendor 0x10C4) with interface 0 holding bulk IN and OUT endpoints. */
    private static UsbDevice cp2102() {
        // Cp21xxSerialPort.open uses only interface 0 and fails unless it has a bulk IN and a bulk
        // OUT endpoint.
        UsbInterface uart = new UsbInterface(0, 0, "CP2102 UART", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        // Address 0x81 has the direction bit set, so it is the IN endpoint; 0x01 is OUT.
        uart.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "default", 0x80, 50);
        config.setInterfaces(new Parcelable[] {uart});
        // Vendor id 0x10C4 is the only one UsbSerialProber turns into a Cp21xxSerialDriver.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x10C4, 0xEA60, 0, 0, 0, "Silicon Labs",
                "CP2102 USB to UART Bridge", "1.00", new UsbConfiguration[] {config}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    private static void attach(UsbDevice device, boolean permitted) {
        // The permitted flag decides whether the shadow UsbManager reports permission for this
        // device.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class))
                .addOrUpdateUsbDevice(device, permitted);
    }

    @Test
    public void usbButtonWithoutDeviceOrPermissionShowsItsHint() {
        HartBench.bond();
        bench.app.start();
        bench.app.click(R.id.btnConnectUsb);
        assertEquals("USB устройство не обнаружено. Подключите кабель.", UiSteps.toast());

        // The device is now present but not permitted, so the hint changes and the screen and
        // status stay as they were.
        attach(cp2102(), false);
        bench.app.click(R.id.btnConnectUsb);
        assertEquals("Разрешите доступ к USB в появившемся диалоге.", UiSteps.toast());
        assertEquals(R.id.scanFragment, bench.app.destination());
        assertEquals("", bench.app.text(R.id.tvStatus));
    }

    @Test
    public void permittedDeviceIsConnectedThroughSerialPortAndOpensDeviceScreen() {
        // This is set before the click so the port's open wires the device in. It reads the app's
        // writes from the outgoing stream and feeds its answers to the incoming data the reader
        // thread collects.
        Cp21xxSerialDriver.onPortOpened = c -> bench.device.serve(shadowOf(c).getOutgoingDataStream(), shadowOf(c)::writeIncomingData);
        bench.device.deviceId = 0x0A0B0C;
        HartBench.bond();
        attach(cp2102(), true);
        bench.app.start();
        bench.app.click(R.id.btnConnectUsb);

        bench.app.waitForScreen(R.id.deviceFragment);
        bench.waitText(R.id.tvPv, "2.5000 бар");
        assertEquals("ID: 0A0B0C  Type: 0x64", bench.app.text(R.id.tvDeviceId));
        assertEquals("PT-101 INLET PRESSURE", bench.app.text(R.id.tvTagName));
        assertEquals("HART подключён · Metran", bench.app.text(R.id.tvConnectionStatus));
        // The comparison is exact, so any extra or reordered request fails the test.
        assertEquals(Arrays.asList(0, 20, 13, 3), bench.device.commands);
    }
}
