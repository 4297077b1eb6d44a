/*
 * Exercises the poll-scan screen against app.device, first moving the device to polling address 5
 * so only one of the sixteen addresses answers. The test stops a scan during its first probe, then
 * runs a full scan, then taps the found device. Each phase records the size of the device's
 * request list as a mark, and probes reads back which addresses were asked after it.
 */
package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Poll scan of addresses 0–15 (Cmd 0, tag by Cmd 13), stop, and connecting to a found device. */
@RunWith(RobolectricTestRunner.class)
public class PollScanTest {
    private final AppHarness app = new AppHarness();

    @Test
    public void scanFindsDeviceAtItsAddressStopEndsScanAndTapConnects() throws Exception {
        UiSteps.connected(app);
        app.device.pollingAddress = 5;            // the device now answers short frames at 5 only
        app.click(R.id.btnPollScan);
        app.waitForScreen(R.id.pollScanFragment);

        // Stop: the probe under way ends, no further address is asked.
        int mark = app.device.requests.size();
        // Starting turns the button into Stop, shows the progress bar and shows the first address.
        app.click(R.id.btnStartScan);
        AppHarness.waitFor("scanning", () -> app.text(R.id.btnStartScan).equals("Остановить"), 5000);
        assertEquals(View.VISIBLE, app.view(R.id.progressBar).getVisibility());
        assertEquals("Опрашиваю адрес 0 / 15...", app.text(R.id.tvProgress));
        AppHarness.waitFor("first probe", () -> !probes(mark).isEmpty(), 5000);
        // Stopping restores the button label and hides the progress bar at once.
        app.click(R.id.btnStartScan);
        assertEquals("Начать поиск", app.text(R.id.btnStartScan));
        assertEquals(View.GONE, app.view(R.id.progressBar).getVisibility());
        // waitFor serves as a three-second pause: its condition turns true only once the time has
        // passed. That is long enough for a probe under way to end and for any next probe to have
        // been sent.
        long until = System.currentTimeMillis() + 3000;
        AppHarness.waitFor("probe under way to end", () -> System.currentTimeMillis() > until, 5000);
        // Only address 0 was asked; the scan did not move on to 1.
        assertEquals(Collections.singletonList(0), probes(mark));

        // One full scan.
        int full = app.device.requests.size();
        // Cmd 13 is counted so the tag read for the found device shows up as exactly one more.
        int tags = UiSteps.sent(app, 13);
        app.click(R.id.btnStartScan);
        AppHarness.waitFor("scan start", () -> app.text(R.id.btnStartScan).equals("Остановить"), 5000);
        // A found device is listed at once, while the scan goes on.
        AppHarness.waitFor("probe 7", () -> probes(full).contains(7), 30000);
        assertEquals("Найдено устройств: 1", app.text(R.id.tvResultCount));
        RecyclerView results = app.view(R.id.recyclerResults);
        UiSteps.awaitRows(results, Arrays.asList("Адрес 5 | PT-101 | Metran · ID 123456"));
        AppHarness.waitFor("scan end", () -> app.text(R.id.btnStartScan).equals("Начать поиск"), 60000);
        List<Integer> all = new ArrayList<>();
        for (int a = 0; a <= 15; a++) all.add(a);
        // Every address from 0 to 15 was asked exactly once, in order.
        assertEquals(all, probes(full));
        assertEquals(tags + 1, UiSteps.sent(app, 13));
        assertEquals("Найдено устройств: 1", app.text(R.id.tvResultCount));
        assertEquals(View.GONE, app.view(R.id.tvNoResults).getVisibility());
        UiSteps.awaitRows(results, Arrays.asList("Адрес 5 | PT-101 | Metran · ID 123456"));

        // Tapping the result reads the device at address 5 and shows it.
        app.device.longTag = "PT-101 AT ADDRESS 5";
        // The mark is taken before tapping, so only the connect requests are counted.
        int tap = app.device.requests.size();
        UiSteps.tapRow(results, 0);
        app.waitForScreen(R.id.deviceFragment);
        AppHarness.waitFor("device at 5", () -> app.text(R.id.tvTagName).equals("PT-101 AT ADDRESS 5"), 15000);
        // Connecting from the row probes address 5 alone, and the device screen shows the long tag
        // changed above.
        assertEquals(Collections.singletonList(5), probes(tap));
        assertTrue(app.text(R.id.tvConnectionStatus).startsWith("HART подключён"));
    }

    /** Polling addresses of the short-frame Cmd 0 requests since the given one. */
    private List<Integer> probes(int from) {
        List<Integer> out = new ArrayList<>();
        // Holds the list's lock while walking a sublist view, because a view stays valid only
        // while the backing list is not changed structurally.
        synchronized (app.device.requests) {
            for (byte[] r : app.device.requests.subList(from, app.device.requests.size())) {
                // 0x02 is the short request delimiter and byte 2 the command, so only Cmd 0 is
                // kept. The low six bits of the address byte are the polling address.
                if ((r[0] & 0xFF) == 0x02 && r[2] == 0) out.add(r[1] & 0x3F);
            }
        }
        return out;
    }
}
