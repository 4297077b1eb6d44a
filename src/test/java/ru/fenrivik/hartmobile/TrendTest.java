package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.fenrivik.hartmobile.UiSteps.ticking;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;

/** The device screen's value views open the trend, which polls Cmd 3 once a second. */
@RunWith(RobolectricTestRunner.class)
public class TrendTest {
    private final AppHarness app = new AppHarness();

    @Test
    public void valueViewsOpenTrendThatFollowsDeviceAndClears() throws Exception {
        UiSteps.connected(app);

        // Cmd 3 carries no percent of range: no trend for it.
        app.click(R.id.tvPercent);
        // Percent has no trend: a toast appears and the app stays on the device screen.
        assertEquals("Нет данных", UiSteps.toast());
        assertEquals(R.id.deviceFragment, app.destination());

        app.click(R.id.tvPv);
        app.waitForScreen(R.id.trendFragment);
        assertEquals("PV (первичная переменная)", app.text(R.id.tvTrendTitle));
        awaitValue("2.5000 бар");
        assertEquals("Min: 2.5000 / Max: 2.5000", app.text(R.id.tvMinMax));

        // The next poll waits a second (on the main looper clock), not less.
        int polls = UiSteps.sent(app, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Thread.sleep(800);
        assertEquals(polls, UiSteps.sent(app, 3));

        app.device.pv = 3.0f;
        awaitValue("3.0000 бар");
        app.device.pv = 2.0f;
        awaitValue("2.0000 бар");
        assertEquals("Min: 2.0000 / Max: 3.0000", app.text(R.id.tvMinMax));
        // The three points are 2.5, 3.0 and 2.0. Min and max come from them.
        assertEquals(3, points());

        app.click(R.id.btnClearTrend);
        // Clearing empties the chart and min/max. The next poll starts a new series, so min and
        // max are both 2.25.
        assertEquals("—", app.text(R.id.tvCurrentValue));
        assertEquals("Min: — / Max: —", app.text(R.id.tvMinMax));
        assertEquals(0, points());
        app.device.pv = 2.25f;
        awaitValue("2.2500 бар");
        assertEquals("Min: 2.2500 / Max: 2.2500", app.text(R.id.tvMinMax));
        assertEquals(1, points());

        // Every other value view opens its own trend.
        openTrend(R.id.tvSv, "SV (вторичная переменная)", "23.4000 °C");
        openTrend(R.id.tvTv, "TV (третичная переменная)", "24.1000 °C");
        openTrend(R.id.tvQv, "QV (четвертичная переменная)", "0.0000 нет");
        openTrend(R.id.tvLoopCurrent, "Ток петли", "12.0000 мА");

        // The device now reports only PV, SV, TV: the trend's next poll leaves QV without data.
        app.device.dynamicVariableCount = 3;
        // A second point means the trend has polled once after the change to three variables.
        AppHarness.waitFor("second point", ticking(() -> points() == 2), 15000);
        UiSteps.back(app);
        app.waitForScreen(R.id.deviceFragment);
        // Back on the device screen, QV shows the trend's last reading, which holds no QV.
        assertEquals("—", app.text(R.id.tvQv));
        ShadowToast.reset();
        app.click(R.id.tvQv);
        assertEquals("Нет данных", UiSteps.toast());
        assertEquals(R.id.deviceFragment, app.destination());
    }

    /**
     * Each trend opens from the device screen, so this goes back there first.
     */
    private void openTrend(int valueView, String title, String value) {
        UiSteps.back(app);
        app.waitForScreen(R.id.deviceFragment);
        app.click(valueView);
        app.waitForScreen(R.id.trendFragment);
        assertEquals(title, app.text(R.id.tvTrendTitle));
        awaitValue(value);
    }

    private void awaitValue(String value) {
        // Trend polls are main-thread delays, so the check must move the paused looper clock on.
        AppHarness.waitFor("trend value " + value, ticking(() -> app.text(R.id.tvCurrentValue).equals(value)), 15000);
    }

    /** The points the chart holds (TrendView keeps them in its private list). */
    private int points() {
        try {
            View chart = app.view(R.id.trendView);
            // Reads TrendView's private field by name. Renaming it makes this fail with an
            // AssertionError.
            Field f = chart.getClass().getDeclaredField("points");
            f.setAccessible(true);
            return ((Collection<?>) f.get(chart)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
