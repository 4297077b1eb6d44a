package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device variables screen and the rule of the Cmd 9 requests: codes 0–50 asked four at a time, short groups padded with 250. */
@RunWith(RobolectricTestRunner.class)
public class DeviceVariablesTest {
    private final AppHarness app = new AppHarness();

    @Test
    public void scanListsFoundVariablesRefreshRereadsThemAndNoCmd9IsReported() throws Exception {
        app.device.setDeviceVariable(7, 68, 19, 12.5f, 0xC0);
        app.device.setDeviceVariable(48, 0, 32, Float.NaN, 0);      // empty slot: not listed
        app.device.setDeviceVariable(49, 0, 32, 1.5f, 0xC0);
        app.device.setDeviceVariable(50, 73, 39, 4.25f, 0xC0);     // HART's milliampere
        app.device.setDeviceVariable(51, 64, 32, 9f, 0xC0);         // beyond the scanned codes
        UiSteps.connected(app);
        int mark = app.device.requests.size();

        app.click(R.id.btnDeviceVariables);
        app.waitForScreen(R.id.deviceVariablesFragment);
        AppHarness.waitFor("scan start", () -> app.text(R.id.tvScanStatus).equals("Сканирование кодов 0–50..."), 5000);
        AppHarness.waitFor("scan end", () -> app.text(R.id.tvScanStatus).equals("Найдено переменных: 5"), 30000);
        RecyclerView list = app.view(R.id.rvVariables);
        UiSteps.awaitRows(list, Arrays.asList(
                "PV (первичная) | Код: 0 · Давление | 2.5000 бар",
                "SV (вторичная) | Код: 1 · Температура | 23.4000 °C",
                "Переменная 7 | Код: 7 · Объёмный расход | 12.5000 м³/ч",
                "Переменная 49 | Код: 49 | 1.5000 °C",
                "Переменная 50 | Код: 50 · Сила тока | 4.2500 мА"));
        List<List<Integer>> scan = cmd9Codes(mark);
        assertEquals(13, scan.size());
        for (int g = 0; g < 12; g++) assertEquals(Arrays.asList(4 * g, 4 * g + 1, 4 * g + 2, 4 * g + 3), scan.get(g));
        assertEquals(Arrays.asList(48, 49, 50, 250), scan.get(12));

        // Refresh re-reads just the five found codes.
        app.device.setDeviceVariable(7, 68, 19, 13.75f, 0xC0);
        app.device.setDeviceVariable(50, 73, 39, 5.5f, 0xC0);
        mark = app.device.requests.size();
        assertTrue(app.view(R.id.btnRefresh).isEnabled());
        app.click(R.id.btnRefresh);
        AppHarness.waitFor("refreshed values", () -> UiSteps.rows(list).toString().contains("13.7500 м³/ч")
                && UiSteps.rows(list).toString().contains("5.5000 мА"), 15000);
        assertEquals(Arrays.asList(Arrays.asList(0, 1, 7, 49), Arrays.asList(50, 250, 250, 250)), cmd9Codes(mark));
        assertEquals(5, UiSteps.rows(list).size());

        // A device without Cmd 9: the scan stops at its first answer.
        app.device.cmd9Supported = false;
        mark = app.device.requests.size();
        app.click(R.id.btnScan);
        AppHarness.waitFor("no cmd 9", () -> app.text(R.id.tvScanStatus).equals("Command 9 не поддерживается устройством"), 15000);
        assertEquals(1, cmd9Codes(mark).size());
        UiSteps.awaitRows(list, new ArrayList<>());
        assertFalse(app.view(R.id.btnRefresh).isEnabled());
    }

    /** The variable codes of every Cmd 9 request since the given one (long frames: data from byte 8). */
    private List<List<Integer>> cmd9Codes(int from) {
        List<List<Integer>> out = new ArrayList<>();
        synchronized (app.device.requests) {
            for (byte[] r : app.device.requests.subList(from, app.device.requests.size())) {
                if ((r[0] & 0xFF) != 0x82 || r[6] != 9) continue;
                List<Integer> codes = new ArrayList<>();
                for (int i = 8; i < 8 + r[7]; i++) codes.add(r[i] & 0xFF);
                out.add(codes);
            }
        }
        return out;
    }
}
