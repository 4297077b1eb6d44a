/*
 * Starts the app with the modem paired and checks the first screen: the scan destination, the app
 * title, and a visible trial banner showing fourteen days left. It then prints the toolbar title,
 * the banner text and the texts of the paired-modem list.
 */
package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: boots MainActivity with the stand-in modem paired and prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsScanScreenWithTrialBanner() throws Exception {
        AppHarness app = new AppHarness();
        app.pairModem();
        app.start();

        assertEquals(R.id.scanFragment, app.destination());
        assertEquals("HART Mobile", app.title());
        assertEquals(View.VISIBLE, app.view(R.id.trialBanner).getVisibility());
        assertTrue(app.text(R.id.tvTrialStatus), app.text(R.id.tvTrialStatus).startsWith("Пробный период: осталось 14 "));

        System.out.println("Toolbar: " + app.title());
        System.out.println("Trial banner: " + app.text(R.id.tvTrialStatus));
        System.out.println("Paired modems: " + ScreenText.of(app.view(R.id.recyclerBt)));
    }
}
