package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import androidx.lifecycle.ViewModelProvider;

import hartdevice.HartFieldDevice;
import kotlin.Unit;
import ru.fenrivik.hartmobile.ui.MainViewModel;

/** The device screen's options menu. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMenuTest {
    private final HartBench bench = new HartBench();

    @After
    public void tearDown() {
        bench.close();
    }

    private String addressShown() {
        // Opens the address dialog, whose field is prefilled with the current polling address.
        bench.menu(R.id.action_address);
        assertEquals("HART опросный адрес", shadowOf(HartBench.dialog()).getTitle().toString());
        return HartBench.find(HartBench.dialog().getWindow().getDecorView(), EditText.class).getText().toString();
    }

    @Test
    public void pollingAddressDialogRereadsAtNewClampedAddress() throws Exception {
        HartFieldDevice second = new HartFieldDevice();       // another device on the loop, at address 3
        second.pollingAddress = 3;
        second.deviceId = 0x654321;
        second.pv = 7.5f;
        bench.device.others.add(second);
        bench.connectBluetooth();

        assertEquals("0", addressShown());
        // Address 3 reaches the second device, and its PV is shown after the reread.
        HartBench.answerDialog("3");
        bench.waitText(R.id.tvPv, "7.5000 бар");

        // The second device moves to 15 so that the clamped entry below reaches it.
        second.pollingAddress = 15;
        second.pv = 8.25f;
        assertEquals("3", addressShown());
        // 42 is out of range and is clamped to 15.
        HartBench.answerDialog("42");
        bench.waitText(R.id.tvPv, "8.2500 бар");

        bench.device.pv = 1.75f;
        assertEquals("15", addressShown());
        // An empty entry means address 0, the bench's own device.
        HartBench.answerDialog("");
        bench.waitText(R.id.tvPv, "1.7500 бар");
        assertEquals("0", addressShown());
    }

    @Test
    public void writeTagDialogWritesLongTagVerifiesAndShowsIt() throws Exception {
        bench.connectBluetooth();
        bench.menu(R.id.action_write_tag);
        // A whitespace-only tag is refused with a toast.
        HartBench.answerDialog("   ");
        assertEquals("Введите тэг", UiSteps.toast());

        // Cleared so the write's commands can be compared on their own.
        bench.device.commands.clear();
        bench.menu(R.id.action_write_tag);
        // The tag is upper-cased before it is written.
        HartBench.answerDialog("ft-202 outlet");
        AppHarness.waitFor("result toast", () -> "Тэг записан".equals(UiSteps.toast()), 15000);
        assertEquals("FT-202 OUTLET", bench.app.text(R.id.tvTagName));
        assertEquals("FT-202 OUTLET", bench.device.longTag);
        // Cmd 22 writes the long tag, then Cmd 20 and 13 read it back.
        assertEquals(Arrays.asList(22, 20, 13), bench.device.commands);
        // A tag-only write leaves the descriptor unchanged.
        assertEquals("PRESSURE XMTR", bench.app.text(R.id.tvDescriptor));

        // With a descriptor (the view model's own call) it goes with the tag and date by Cmd 18.
        bench.device.commands.clear();
        MainViewModel model = new ViewModelProvider(bench.app.activity).get(MainViewModel.class);
        // The callback is a Kotlin function, so it has to return Unit.INSTANCE.
        model.writeTag("pt-7", "new descr", (ok, text) -> Unit.INSTANCE);
        AppHarness.waitFor("descriptor", () -> bench.app.text(R.id.tvDescriptor).equals("NEW DESCR"), 15000);
        assertEquals("PT-7", bench.device.tag);
        // With a descriptor, Cmd 18 follows Cmd 22 before the reread.
        assertEquals(Arrays.asList(22, 18, 20, 13), bench.device.commands);
    }

    @Test
    public void diagnosticsRunsItsCommandsIntoLogAndHelpOpens() throws Exception {
        bench.connectBluetooth();
        bench.device.commands.clear();
        bench.menu(R.id.action_diagnostics);
        assertEquals("Диагностика запущена — см. логи", UiSteps.toast());
        bench.waitLog("=== DIAGNOSTICS DONE ===");
        // The full diagnostic sequence, in order; after it the device must be out of fixed current
        // mode.
        assertEquals(Arrays.asList(48, 15, 17, 17, 17, 17, 13, 40, 40, 40, 0), bench.device.commands);
        String log = HartBench.logText();
        assertTrue(log.contains("TX [Cmd48_AdditionalStatus]"));
        assertTrue(log.contains("EVENT: DIAG Cmd15: unit=бар upper=5.0 lower=0.0 damping=0.5"));
        assertTrue(log.contains("EVENT: DIAG Cmd13: tag='PT-101' desc='PRESSURE XMTR' date=15.03.2024"));
        assertFalse(bench.device.fixedCurrentMode);

        bench.menu(R.id.action_help);
        assertEquals("HART Mobile — Помощь", shadowOf(HartBench.dialog()).getTitle().toString());
        assertTrue(HartBench.dialog().isShowing());
    }
}
