/*
 * Tests the paired-device list on the scan screen: names, the placeholder for a device without a
 * name, addresses, and the highlight colour on the modem's row. It also covers the hint shown when
 * nothing is paired and a refresh that picks up a device paired after start. Rows come from
 * HartBench, and rowText and nameColor each read one TextView of a row.
 */
package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The paired Bluetooth devices on the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDevicesTest {
    private final HartBench bench = new HartBench();

    @After
    public void tearDown() {
        bench.close();
    }

    private String rowText(int position, int id) {
        return ((TextView) bench.row(position).findViewById(id)).getText().toString();
    }

    private int nameColor(int position) {
        return ((TextView) bench.row(position).findViewById(R.id.tvDeviceName)).getCurrentTextColor();
    }

    @Test
    public void pairedDevicesShowNameOrPlaceholderAndAddressWithBriCHighlighted() {
        // The unnamed device checks the placeholder, and the headset checks that only the modem
        // name gets the blue colour. Rows keep the bonding order.
        HartBench.bond(HartBench.remote("00:11:22:33:44:55", "BriC BT"), HartBench.remote("AA:BB:CC:DD:EE:01", null),
                HartBench.remote("AA:BB:CC:DD:EE:02", "Headset"));
        bench.app.start();

        assertEquals(3, bench.rows());
        assertEquals(View.GONE, bench.app.view(R.id.tvNoBtDevices).getVisibility());
        assertEquals("BriC BT", rowText(0, R.id.tvDeviceName));
        assertEquals("00:11:22:33:44:55", rowText(0, R.id.tvDeviceAddress));
        assertEquals("Неизвестное устройство", rowText(1, R.id.tvDeviceName));
        assertEquals("AA:BB:CC:DD:EE:01", rowText(1, R.id.tvDeviceAddress));
        assertEquals("Headset", rowText(2, R.id.tvDeviceName));
        // Colours are resolved from platform resources, so the comparison uses the same values the
        // row applies.
        int blue = ContextCompat.getColor(bench.app.activity, android.R.color.holo_blue_dark);
        int black = ContextCompat.getColor(bench.app.activity, android.R.color.black);
        assertEquals(blue, nameColor(0));
        assertEquals(black, nameColor(1));
        assertEquals(black, nameColor(2));
    }

    @Test
    public void noPairedDevicesShowsHintAndRefreshPicksUpNewlyPairedOne() {
        HartBench.bond();
        bench.app.start();
        assertEquals(0, bench.rows());
        assertEquals(View.VISIBLE, bench.app.view(R.id.tvNoBtDevices).getVisibility());

        BluetoothDevice modem = HartBench.remote("00:11:22:33:44:55", "BriC BT");
        HartBench.bond(modem);
        // Refresh reloads the bonded devices, so the newly paired modem appears and the hint
        // hides.
        bench.app.click(R.id.btnRefreshBt);

        assertEquals(1, bench.rows());
        assertEquals("BriC BT", rowText(0, R.id.tvDeviceName));
        assertEquals(View.GONE, bench.app.view(R.id.tvNoBtDevices).getVisibility());
    }
}
