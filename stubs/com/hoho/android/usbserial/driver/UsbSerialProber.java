// Stand-in for usb-serial-for-android's UsbSerialProber (the library is not on Maven Central).
// Finds attached devices with a known USB-serial chip; only Silicon Labs CP210x (vendor 0x10C4,
// the chip named in the app's res/xml/device_filter.xml) is driven here.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UsbSerialProber {

    /** Silicon Labs, maker of the CP210x USB-UART bridges. */
    public static final int VENDOR_SILABS = 0x10C4;

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    /** One driver per attached device whose vendor id is a known USB-serial chip. */
    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        Map<String, UsbDevice> devices = usbManager.getDeviceList();
        if (devices == null) return drivers;
        for (UsbDevice device : devices.values()) {
            UsbSerialDriver driver = probeDevice(device);
            if (driver != null) drivers.add(driver);
        }
        return drivers;
    }

    /** A driver for the device, or null when its chip is not known. */
    private static UsbSerialDriver probeDevice(UsbDevice device) {
        // Any Silicon Labs vendor id matches here, whatever the product id; the library's default
        // prober also checks product ids and knows more chips.
        if (device.getVendorId() == VENDOR_SILABS) return new Cp21xxSerialDriver(device);
        return null;
    }
}
