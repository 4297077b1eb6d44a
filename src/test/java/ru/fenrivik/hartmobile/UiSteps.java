package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps the screen tests share: connect over the paired modem, read and tap list rows, let main-thread timers run. */
final class UiSteps {
    private UiSteps() {}

    /** Boots MainActivity, taps the paired modem and waits for the device screen with its variables read. */
    static AppHarness connected(AppHarness app) throws Exception {
        app.pairModem();
        app.start();
        // Row 0 is the paired modem.
        tapRow(app.view(R.id.recyclerBt), 0);
        app.waitForScreen(R.id.deviceFragment);
        // The unit in PV shows that Cmd 3 was answered, not just that the screen opened.
        AppHarness.waitFor("variables", () -> app.text(R.id.tvPv).contains("бар"), 15000);
        return app;
    }

    /**
     * A fixed 1000 x 4000 px layout, so rows inside that height get view holders.
     */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
    }

    /** The text of every row of the list, each as ScreenText shows it. */
    static List<String> rows(RecyclerView list) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(i);
            // "?" marks a row that got no view holder, such as one below the 4000 px area.
            out.add(vh == null ? "?" : ScreenText.of(vh.itemView));
        }
        return out;
    }

    /** Waits until the list shows these rows (list adapters diff off the main thread), else fails with what it shows. */
    static void awaitRows(RecyclerView list, List<String> expected) {
        try {
            AppHarness.waitFor("rows " + expected, () -> rows(list).equals(expected), 5000);
        } catch (AssertionError e) {
            // On timeout this runs assertEquals again, so the failure shows the expected and the
            // shown rows side by side.
            assertEquals(expected, rows(list));
        }
    }

    static View row(RecyclerView list, int position) {
        layout(list);
        // Throws NullPointerException for a position that has no view holder after layout.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
        // Runs the main-thread work the click queued before the caller goes on.
        AppHarness.idle();
    }

    /** Position of the first row whose text contains the given text, or -1. */
    static int rowWith(RecyclerView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return i;
        return -1;
    }

    /** Wraps a condition for AppHarness.waitFor so each check also moves the main looper clock on
     *  (coroutine delays on the main thread run on Robolectric's paused clock). */
    static BooleanSupplier ticking(BooleanSupplier condition) {
        return () -> {
            // Each check moves the clock on by 50 ms, so a one-second delay takes about 20 checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        };
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void back(AppHarness app) {
        // Goes through the dispatcher, so back callbacks registered by fragments run.
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        AppHarness.idle();
    }

    /** How many requests with this command number the stand-in has received. */
    static int sent(AppHarness app, int command) {
        synchronized (app.device.commands) {
            int n = 0;
            for (int c : app.device.commands) if (c == command) n++;
            return n;
        }
    }
}
