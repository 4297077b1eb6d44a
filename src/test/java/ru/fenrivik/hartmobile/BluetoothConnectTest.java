/*
 * Tests the Bluetooth path from the scan screen to the device screen through HartBench. A
 * successful connect shows identity, tag and variables read by commands 0, 20, 13 and 3. A device
 * that rejects Cmd 3 is read with commands 1 and 2 instead. A failed connect leaves an error on
 * the scan screen. tearDown closes the bench after each test.
 */
package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;

/** Connecting to the paired modem over SPP and reading the device. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectTest {
    private final HartBench bench = new HartBench();

    @After
    public void tearDown() {
        bench.close();
    }

    @Test
    public void tapShowsConnectingThenDeviceScreenWithIdentityTagAndVariables() throws Exception {
        bench.pairModem();
        bench.app.start();
        // Holding connect() open lets the test see the in-progress status and the spinner before
        // the link exists.
        shadowOf(bench.socket).blockConnect();
        bench.row(0).performClick();
        bench.waitText(R.id.tvStatus, "Подключение...");
        assertEquals(View.VISIBLE, bench.app.view(R.id.progressBar).getVisibility());

        shadowOf(bench.socket).unblockConnect();
        bench.app.waitForScreen(R.id.deviceFragment);
        bench.waitText(R.id.tvPv, "2.5000 бар");
        bench.waitText(R.id.tvConnectionStatus, "HART подключён · Metran");
        assertEquals("Metran (0x99)", bench.app.text(R.id.tvManufacturer));
        assertEquals("ID: 123456  Type: 0x64", bench.app.text(R.id.tvDeviceId));
        assertEquals("HART rev: 7", bench.app.text(R.id.tvHartRevision));
        assertEquals("PT-101 INLET PRESSURE", bench.app.text(R.id.tvTagName));
        assertEquals("PRESSURE XMTR", bench.app.text(R.id.tvDescriptor));
        assertEquals("15.03.2024", bench.app.text(R.id.tvDate));
        assertEquals("23.4000 °C", bench.app.text(R.id.tvSv));
        assertEquals("24.1000 °C", bench.app.text(R.id.tvTv));
        assertEquals("12.0000 мА", bench.app.text(R.id.tvLoopCurrent));
        // The exact order of the commands is checked, not only which commands were sent.
        assertEquals(Arrays.asList(0, 20, 13, 3), bench.device.commands);

        // Back leads to the scan screen, which stays while the link is up.
        UiSteps.back(bench.app);
        // Waiting 300 ms of real time shows that the app does not leave the scan screen by itself
        // while the link is still up.
        HartBench.idleFor(300);
        assertEquals(R.id.scanFragment, bench.app.destination());
    }

    @Test
    public void deviceWithoutCmd3IsReadWithCmd1AndCmd2() throws Exception {
        bench.device.replace.put(3, new byte[] {2, 64, 0});      // Cmd 3: "command not implemented"
        bench.device.pv = 1.25f;
        bench.device.percentRange = 25f;
        bench.connectOnly();
        bench.waitText(R.id.tvPv, "1.2500 бар");
        bench.waitText(R.id.tvPercent, "25.00 %");
        assertEquals("12.0000 мА", bench.app.text(R.id.tvLoopCurrent));
        assertEquals("—", bench.app.text(R.id.tvSv));
        // Cmd 3 is still tried first, and Cmd 1 and Cmd 2 follow only after it fails. SV shows a
        // dash because neither of those commands reports it.
        assertEquals(Arrays.asList(0, 20, 13, 3, 1, 2), bench.device.commands);
    }

    @Test
    public void failedConnectShowsErrorOnScanScreen() throws Exception {
        bench.pairModem();
        bench.socket.close();                                      // the shadow fails connect() on a closed socket
        shadowOf(bench.socket).setConnectException(new IOException("read failed, socket might closed"));
        bench.app.start();
        bench.row(0).performClick();
        bench.waitText(R.id.tvStatus, "BT ошибка: read failed, socket might closed");
        assertEquals(View.GONE, bench.app.view(R.id.progressBar).getVisibility());
        assertEquals(R.id.scanFragment, bench.app.destination());
        // After the failure the socket stays unconnected and the progress bar is hidden again.
        assertFalse(bench.socket.isConnected());
    }
}
