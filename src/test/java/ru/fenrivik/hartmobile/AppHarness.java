/*
 * Drives the app under Robolectric. pairModem grants permissions, enables the adapter, bonds one
 * modem and lets a HartFieldDevice answer on its socket. start builds and resumes MainActivity.
 * The other helpers find views, click them, and read the navigation destination and the title.
 * idle runs queued main-looper work, and waitFor repeats it while HART exchanges on other threads
 * finish.
 */
package ru.fenrivik.hartmobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import hartdevice.HartFieldDevice;

/** Boots the app as its host would, with a paired BriC modem whose socket the HART device stand-in serves. */
public final class AppHarness {
    public static final String MODEM_ADDRESS = "00:11:22:33:44:55";
    public final HartFieldDevice device = new HartFieldDevice();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /** Pairs the modem "BriC BT" and lets the stand-in answer on the shared SPP socket. */
    public BluetoothDevice pairModem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice modem = adapter.getRemoteDevice(MODEM_ADDRESS);
        shadowOf(modem).setName("BriC BT");
        shadowOf(adapter).setBondedDevices(Collections.singleton(modem));
        BluetoothSocket socket = modem.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // HartFieldDevice reads what the app writes from the socket's output sink. It pushes its
        // replies into the input feeder, which is what the app's reads then return.
        device.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        return modem;
    }

    public MainActivity start() {
        // setup() runs create, start, resume and visible. idle() then lets posted work, such as
        // the first navigation, settle.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background HART exchanges take real time). */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        // The condition is checked after each idle, so results posted from background threads are
        // seen. The deadline test comes after the check, so a condition met at the last moment
        // still passes. The 20 ms sleeps give those threads time to run.
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public Fragment screen() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The primary navigation fragment of the host's child manager is the screen currently
        // shown.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public int destination() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getNavController().getCurrentDestination().getId();
    }

    public void waitForScreen(int destinationId) {
        waitFor("destination " + destinationId, () -> destination() == destinationId, 15000);
    }

    public <T extends View> T view(int id) {
        // The cast to T is unchecked; a wrong type shows up as a ClassCastException where the
        // caller uses the result.
        return activity.findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public void click(int id) {
        view(id).performClick();
        // Idling after the click runs whatever the listener posted to the main looper before the
        // test looks again.
        idle();
    }

    public String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }
}
