package ru.fenrivik.hartmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.fenrivik.hartmobile.ui.ConnectionState;
import ru.fenrivik.hartmobile.ui.MainViewModel;
import ru.fenrivik.hartmobile.ui.UiState;

/** Leaving the device. */
@RunWith(RobolectricTestRunner.class)
public class DisconnectTest {
    private final HartBench bench = new HartBench();

    @After
    public void tearDown() {
        bench.close();
    }

    @Test
    public void disconnectClosesConnectionClearsDeviceDataAndReturnsToScan() throws Exception {
        bench.connectBluetooth();
        bench.app.click(R.id.btnDisconnect);

        bench.app.waitForScreen(R.id.scanFragment);
        MainViewModel model = new ViewModelProvider(bench.app.activity).get(MainViewModel.class);
        AppHarness.waitFor("disconnected state", () -> model.getState().getValue().getConnectionState() == ConnectionState.DISCONNECTED, 5000);
        HartBench.idleFor(300);
        assertEquals(R.id.scanFragment, bench.app.destination());
        assertEquals("", bench.app.text(R.id.tvStatus));
        assertFalse(bench.socket.isConnected());
        UiState state = model.getState().getValue();
        assertNull(state.getDeviceInfo());
        assertNull(state.getTagInfo());
        assertNull(state.getVariables());
    }
}
