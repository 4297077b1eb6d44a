/*
 * Opens the About dialog from the scan screen. It then navigates straight to each listed
 * destination of the nav graph and checks that each came up complete. For every destination it
 * waits until that screen is current, then requires a resumed fragment with a view and a non-empty
 * label equal to the toolbar title.
 */
package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The About dialog, and every destination of the nav graph opens with its view and toolbar label. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Test
    public void aboutOpensDialog() throws Exception {
        AppHarness app = new AppHarness();
        app.pairModem();
        app.start();
        app.click(R.id.btnAbout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("О программе", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void everyDestinationOpens() throws Exception {
        AppHarness app = new AppHarness();
        app.pairModem();
        app.start();
        NavController nav = ((NavHostFragment) app.activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getNavController();
        Bundle trend = new Bundle();
        // The trend screen needs a trendVar argument; "sv" must give a title beginning with SV.
        trend.putString("trendVar", "sv");
        int[] screens = {R.id.deviceFragment, R.id.licenseFragment, R.id.pollScanFragment, R.id.deviceVariablesFragment,
                R.id.trendFragment, R.id.ddMenuFragment, R.id.loopTestFragment, R.id.scanFragment};
        for (int id : screens) {
            nav.navigate(id, id == R.id.trendFragment ? trend : null);
            app.waitForScreen(id);
            Fragment screen = app.screen();
            // The node's display name labels each failing assertion.
            String name = nav.getGraph().findNode(id).getDisplayName();
            assertTrue(name, screen.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
            assertNotNull(name, screen.getView());
            CharSequence label = nav.getGraph().findNode(id).getLabel();
            assertTrue(name, label != null && label.length() > 0);
            assertEquals(name, label.toString(), app.title());
            if (id == R.id.trendFragment) assertTrue(app.text(R.id.tvTrendTitle).startsWith("SV"));
        }
    }
}
