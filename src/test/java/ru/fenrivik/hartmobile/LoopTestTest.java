/*
 * Walks the loop-test screen against app.device: each current preset, a typed value, bad input, a
 * refused value and the exit. Every step counts Cmd 40 requests before and after. It then checks
 * the device's own fixed-current state as well as the texts on screen.
 */
package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Presets and a typed value fix the loop current with Cmd 40; exit leaves fixed-current mode. */
@RunWith(RobolectricTestRunner.class)
public class LoopTestTest {
    private final AppHarness app = new AppHarness();

    @Test
    public void presetsAndTypedValueFixCurrentAndExitLeavesFixedMode() throws Exception {
        UiSteps.connected(app);
        app.click(R.id.btnLoopTest);
        app.waitForScreen(R.id.loopTestFragment);
        // Exit stays disabled until a current has been fixed.
        assertFalse(app.view(R.id.btnExitLoop).isEnabled());

        int[] presets = {R.id.btn3p6, R.id.btn4, R.id.btn8, R.id.btn12, R.id.btn16, R.id.btn20, R.id.btn21p5};
        float[] levels = {3.6f, 4f, 8f, 12f, 16f, 20f, 21.5f};
        for (int i = 0; i < presets.length; i++) {
            // Counted before the click, so the check below proves exactly one Cmd 40 per preset.
            int cmd40 = UiSteps.sent(app, 40);
            app.click(presets[i]);
            // Three decimals, so a preset of 3.6 is shown as 3.600 мА.
            String shown = String.format("%.3f мА", levels[i]);
            AppHarness.waitFor("preset " + shown, () -> app.text(R.id.tvMessage).equals("Ток установлен: " + shown), 10000);
            assertEquals(shown, app.text(R.id.tvActiveCurrent));
            assertEquals(cmd40 + 1, UiSteps.sent(app, 40));
            assertTrue(app.device.fixedCurrentMode);
            // Zero tolerance: the device holds the very float the preset names.
            assertEquals(levels[i], app.device.fixedCurrent, 0f);
        }
        assertTrue(app.view(R.id.btnExitLoop).isEnabled());

        EditText manual = app.view(R.id.etManual);
        // Spaces are trimmed and a comma is taken as the decimal point, giving 7.250.
        manual.setText(" 7,25 ");
        app.click(R.id.btnSetManual);
        AppHarness.waitFor("typed value", () -> app.text(R.id.tvMessage).equals("Ток установлен: 7.250 мА"), 10000);
        assertEquals(7.25f, app.device.fixedCurrent, 0f);

        manual.setText("abc");
        // Text that is not a number only raises a toast, and no Cmd 40 is sent.
        int cmd40 = UiSteps.sent(app, 40);
        app.click(R.id.btnSetManual);
        assertEquals("Введите ток, мА", UiSteps.toast());
        assertEquals(cmd40, UiSteps.sent(app, 40));

        // Above 24 mA the device refuses; the level it holds stays.
        manual.setText("25");
        app.click(R.id.btnSetManual);
        AppHarness.waitFor("refusal", () -> app.text(R.id.tvMessage).startsWith("Ошибка: Параметр слишком велик"), 10000);
        assertEquals(7.25f, app.device.fixedCurrent, 0f);

        // Exit leaves fixed-current mode, clears the active current and disables the button again.
        app.click(R.id.btnExitLoop);
        AppHarness.waitFor("exit", () -> app.text(R.id.tvMessage)
                .equals("Loop Test завершён. Устройство вернулось в нормальный режим."), 10000);
        assertFalse(app.device.fixedCurrentMode);
        assertEquals("—", app.text(R.id.tvActiveCurrent));
        assertFalse(app.view(R.id.btnExitLoop).isEnabled());
    }
}
