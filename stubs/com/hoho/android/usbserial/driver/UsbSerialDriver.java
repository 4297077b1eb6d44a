// Stand-in for usb-serial-for-android's UsbSerialDriver (the library is not on Maven Central).
// Only the members this app calls: one driver per attached USB-serial device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {

    /** The attached USB device this driver serves. */
    UsbDevice getDevice();

    /** The device's serial ports (one for the single-port chips handled here). */
    List<UsbSerialPort> getPorts();
}
