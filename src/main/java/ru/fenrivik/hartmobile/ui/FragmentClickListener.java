package ru.fenrivik.hartmobile.ui;

import android.view.View;

/**
 * One listener type serves all device screen buttons; index selects the handler.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final int index;
    public final DeviceFragment fragment;

    public FragmentClickListener(DeviceFragment deviceFragment, int i) {
        this.index = i;
        this.fragment = deviceFragment;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        DeviceFragment fragment = this.fragment;
        // Indices 0–12 map to explicit handlers; keep them in step with the values used when the
        // listeners are created.
        switch (index) {
            case 0:
                DeviceFragment.onClickReadOnce(fragment, view);
                break;
            case 1:
                DeviceFragment.onClickLoopCurrent(fragment, view);
                break;
            case 2:
                DeviceFragment.onClickPercent(fragment, view);
                break;
            case 3:
                DeviceFragment.onClickShareLog(fragment, view);
                break;
            case 4:
                DeviceFragment.onClickDisconnect(fragment, view);
                break;
            case 5:
                DeviceFragment.onClickTogglePolling(fragment, view);
                break;
            case 6:
                DeviceFragment.onClickDeviceVariables(fragment, view);
                break;
            case 7:
                DeviceFragment.onClickDdMenu(fragment, view);
                break;
            case 8:
                DeviceFragment.onClickLoopTest(fragment, view);
                break;
            case 9:
                DeviceFragment.onClickPollScan(fragment, view);
                break;
            case 10:
                DeviceFragment.onClickPv(fragment, view);
                break;
            case 11:
                DeviceFragment.onClickSv(fragment, view);
                break;
            case 12:
                DeviceFragment.onClickTv(fragment, view);
                break;
            // Every index not listed above, not only 13, goes to the QV handler.
            default:
                DeviceFragment.onClickQv(fragment, view);
                break;
        }
    }
}
