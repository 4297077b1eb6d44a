/*
 * Drives the licence rules both through the running app and through LicenseManager directly. The
 * trial start is planted in shared preferences before anything reads it. That stored value decides
 * whether the app opens on the scan screen or goes to the licence screen, and how many trial days
 * remain. The screen tests use AppHarness to start the activity and press buttons, and Robolectric
 * shadows to inspect the clipboard, started intents, toasts and whether the task moved to the
 * back.
 */
package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.fenrivik.hartmobile.license.LicenseManager;
import ru.fenrivik.hartmobile.license.LicenseStatus;

/** The trial, the licence screen and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    /**
     * Equals 86,400,000 ms. The long literal makes the product long, so multiplying by a day count
     * does not overflow int.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Stores the trial start as LicenseManager does: prefs "license", long "trial_start". */
    private static void trialStartedDaysAgo(int days) {
        // One extra minute puts the start just past the boundary, so the given number of whole
        // days has surely passed. commit() writes synchronously, so a LicenseManager built right
        // afterwards sees the value.
        RuntimeEnvironment.getApplication().getSharedPreferences(LicenseManager.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putLong(LicenseManager.KEY_TRIAL_START, System.currentTimeMillis() - days * DAY_MS - 60_000).commit();
    }

    /**
     * Sets the code field and presses activate; callers then read the resulting toast.
     */
    private static void enterCodeAndActivate(AppHarness app, String code) {
        ((EditText) app.view(R.id.etCode)).setText(code);
        app.click(R.id.btnActivate);
    }

    @Test
    public void expiredTrialSendsToLicenseScreenWhoseButtonsWork() throws Exception {
        // The start lies exactly the full trial length ago, so the trial has run out before the
        // app starts.
        trialStartedDaysAgo(LicenseManager.TRIAL_DAYS);
        AppHarness app = new AppHarness();
        app.pairModem();
        app.start();
        app.waitForScreen(R.id.licenseFragment);

        // The activation id is three groups of four upper-case hex digits, and the copy button
        // must put exactly that text on the clipboard.
        String id = app.text(R.id.tvActivationId);
        assertTrue(id, id.matches("[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}"));
        app.click(R.id.btnCopyId);
        ClipboardManager clipboard = app.activity.getSystemService(ClipboardManager.class);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        app.click(R.id.btnTelegram);
        Intent bot = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bot.getAction());
        assertEquals("t.me", bot.getData().getHost());

        // A nine-digit code surrounded by spaces gets the prompt to enter a code. A code shaped
        // like the activation id but not valid gets the wrong-code message, and the screen does
        // not change.
        enterCodeAndActivate(app, " 123456789 ");
        assertEquals("Введите код активации", ShadowToast.getTextOfLatestToast());
        enterCodeAndActivate(app, "ABCD-EFGH-1234");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Неверный код"));
        assertEquals(R.id.licenseFragment, app.destination());

        // Back on an expired licence screen moves the whole task to the background instead of
        // leaving the screen.
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        AppHarness.idle();
        assertTrue(shadowOf(app.activity).isTaskMovedToBack());
        assertEquals(R.id.licenseFragment, app.destination());
    }

    @Test
    public void runningTrialLicenseScreenContinuesBackToScan() throws Exception {
        // No trial start is planted here, so the trial is running. The banner leads to the licence
        // screen, and continuing returns to scan with the app title.
        AppHarness app = new AppHarness();
        app.pairModem();
        app.start();
        app.click(R.id.btnActivateFromBanner);
        app.waitForScreen(R.id.licenseFragment);
        app.click(R.id.btnContinueTrial);
        app.waitForScreen(R.id.scanFragment);
        assertEquals("HART Mobile", app.title());
    }

    @Test
    public void trialDaysCountDownFromStart() {
        Context context = RuntimeEnvironment.getApplication();
        trialStartedDaysAgo(3);
        LicenseManager licence = new LicenseManager(context);
        // Three days after the start, the days left are the trial length minus three, and use is
        // allowed.
        assertEquals(LicenseManager.TRIAL_DAYS - 3, licence.getTrialDaysLeft());
        assertEquals(LicenseStatus.TRIAL_ACTIVE, licence.getStatus());
        assertTrue(licence.isAllowed());

        // The start is rewritten while the same LicenseManager is alive, and its next answers
        // follow the new start rather than the first one.
        trialStartedDaysAgo(LicenseManager.TRIAL_DAYS);
        assertEquals(0, licence.getTrialDaysLeft());
        assertEquals(LicenseStatus.TRIAL_EXPIRED, licence.getStatus());
        assertFalse(licence.isAllowed());
    }
}
