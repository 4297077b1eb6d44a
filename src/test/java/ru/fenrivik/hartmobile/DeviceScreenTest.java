package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device screen's reading, auto refresh and status line. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest {
    private final HartBench bench = new HartBench();

    @After
    public void tearDown() {
        bench.close();
    }

    @Test
    public void readOnceAndAutoRefreshRereadVariablesAndStatusFollows() throws Exception {
        bench.connectBluetooth();
        bench.waitText(R.id.tvConnectionStatus, "HART подключён · Metran");

        bench.device.pv = 3.75f;
        bench.device.pvUnits = 12;                          // HART's kilopascal
        bench.app.click(R.id.btnReadOnce);
        bench.waitText(R.id.tvPv, "3.7500 кПа");

        bench.app.click(R.id.btnTogglePolling);
        // While polling, the button offers to stop and the status line reports polling.
        bench.waitText(R.id.btnTogglePolling, "Стоп автообновления");
        assertEquals("Опрос HART…", bench.app.text(R.id.tvConnectionStatus));
        bench.device.pv = 4.5f;
        bench.device.loopCurrent = 16f;
        bench.waitText(R.id.tvPv, "4.5000 кПа");          // the poller's read, no tap
        assertEquals("16.0000 мА", bench.app.text(R.id.tvLoopCurrent));

        bench.app.click(R.id.btnTogglePolling);            // well inside the 2 s pause
        assertEquals("Автообновление (2 с)", bench.app.text(R.id.btnTogglePolling));
        assertEquals("HART подключён · Metran", bench.app.text(R.id.tvConnectionStatus));
        int sent = bench.device.commands.size();
        bench.device.pv = 5f;
        // 2.6 s goes past the 2 s pause. No new command and an unchanged PV show that polling
        // stopped.
        HartBench.idleFor(2600);
        assertEquals(sent, bench.device.commands.size());
        assertEquals("4.5000 кПа", bench.app.text(R.id.tvPv));
    }

    @Test
    public void silentDeviceShowsModemUpButNoHartAnswer() throws Exception {
        // Bluetooth connects, but the device never answers HART.
        bench.device.online = false;
        bench.connectOnly();
        bench.waitLog("Sending Cmd20 (Read Long Tag)");          // Cmd 0 and its retry went unanswered
        assertEquals("Bluetooth OK, HART не отвечает — проверьте модем", bench.app.text(R.id.tvConnectionStatus));
        // Identity fields stay at a dash when Cmd 0 gets no answer.
        assertEquals("—", bench.app.text(R.id.tvManufacturer));
    }
}
