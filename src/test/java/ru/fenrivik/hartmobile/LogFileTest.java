/*
 * Checks, through HartBench, that connecting to the modem writes one timestamped log of events,
 * sent and received frames, and decoded results. It also checks that the share button hands that
 * file to other apps through a content URI. Each test connects on its own bench, which is closed
 * afterwards.
 */
package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The HART log file and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class LogFileTest {
    private final HartBench bench = new HartBench();

    @After
    public void tearDown() {
        bench.close();
    }

    @Test
    public void connectWritesTxRxAndEventsToTimestampedLogInFilesDir() throws Exception {
        bench.connectBluetooth();
        // Waits for the Cmd 3 result line before reading the file.
        bench.waitLog("CMD3 RESULT: PV=2.5000 бар");

        List<File> logs = HartBench.logFiles();
        // One connection gives exactly one file, named hart_log_ followed by the date and time
        // joined with dashes and an underscore.
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).getName(), logs.get(0).getName().matches("hart_log_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.txt"));
        String log = HartBench.logText();
        assertTrue(log.contains("=== HART File Logger started ==="));
        assertTrue(log.contains("EVENT: connectBluetooth: name=BriC BT addr=" + AppHarness.MODEM_ADDRESS));
        // Cmd 0 at polling address 0: five preambles, then 02 00 00 00, then checksum 02.
        assertTrue(log.contains("TX [Cmd0_ReadUniqueId] 10 bytes: FF FF FF FF FF 02 00 00 00 02"));
        assertTrue(log.contains("RX 24 bytes: FF FF FF FF FF 06 00 00 0E 00 00 FE 99 64"));
        assertTrue(log.contains("CMD0 RESULT: manufacturer=Metran (id=153/0x99)"));
        assertTrue(log.contains("EVENT: Cmd20 Long Tag: 'PT-101 INLET PRESSURE'"));
        assertTrue(log.contains("CMD13 RESULT: tag='PT-101' descriptor='PRESSURE XMTR' date=15.03.2024"));
    }

    @Test
    public void shareLogSendsFileProviderUriOrSaysThereIsNoLog() throws Exception {
        bench.connectBluetooth();
        bench.app.click(R.id.btnShareLog);

        // The send intent arrives wrapped in a chooser. It grants read permission for its URI,
        // which must come from the app's file provider under /logs/ with the file's name.
        Intent chooser = shadowOf(bench.app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("ru.fenrivik.hartmobile.fileprovider", uri.getAuthority());
        assertEquals("/logs/" + HartBench.logFiles().get(0).getName(), uri.getPath());

        // With every log deleted, share shows the not-found toast and starts no activity.
        for (File f : HartBench.logFiles()) assertTrue(f.delete());
        bench.app.click(R.id.btnShareLog);
        assertEquals("Лог-файл не найден", UiSteps.toast());
        assertEquals(null, shadowOf(bench.app.activity).getNextStartedActivity());
    }
}
