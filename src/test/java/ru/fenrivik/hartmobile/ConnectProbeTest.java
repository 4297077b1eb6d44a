package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectProbeTest {
    @Test
    public void connect() throws Exception {
        AppHarness app = new AppHarness();
        app.pairModem();
        app.start();
        RecyclerView list = app.view(R.id.recyclerBt);
        list.measure(0, 0); list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHarness.idle();
        System.out.println("STATUS " + app.text(R.id.tvStatus));
        app.waitForScreen(R.id.deviceFragment);
        AppHarness.waitFor("tag", () -> app.text(R.id.tvTagName).contains("PT-101"), 15000);
        AppHarness.waitFor("pv", () -> app.text(R.id.tvPv).contains("2.5"), 15000);
        System.out.println("DEVICE " + ScreenText.of(app.activity.getWindow().getDecorView()));
        System.out.println("CMDS " + app.device.commands);
    }
}
