/*
 * Dispatches clicks from the device screen's buttons to the fragment's static handlers. The
 * handler is chosen by an index fixed when the listener is created, so a single class serves every
 * button.
 */
package ru.fenrivik.hartmobile.ui;

import android.view.View;

public final class FragmentClickListener implements View.OnClickListener {
    /**
     * Values 0 to 12 each pick one handler, in the order of the switch below. There is no range
     * check, so 13 and any other value, negatives included, reach onQvClicked.
     */
    public final int index;
    public final DeviceFragment fragment;

    public FragmentClickListener(DeviceFragment deviceFragment, int index) {
        this.index = index;
        this.fragment = deviceFragment;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        DeviceFragment fragment = this.fragment;
        // Two listeners built with the same index run the same handler, so each button must be
        // given its own number.
        switch (index) {
            case 0:
                DeviceFragment.onReadOnceClicked(fragment, view);
                break;
            case 1:
                DeviceFragment.onLoopCurrentClicked(fragment, view);
                break;
            case 2:
                DeviceFragment.onPercentClicked(fragment, view);
                break;
            case 3:
                DeviceFragment.onShareLogClicked(fragment, view);
                break;
            case 4:
                DeviceFragment.onDisconnectClicked(fragment, view);
                break;
            case 5:
                DeviceFragment.onTogglePollingClicked(fragment, view);
                break;
            case 6:
                DeviceFragment.onDeviceVariablesClicked(fragment, view);
                break;
            case 7:
                DeviceFragment.onDdMenuClicked(fragment, view);
                break;
            case 8:
                DeviceFragment.onLoopTestClicked(fragment, view);
                break;
            case 9:
                DeviceFragment.onPollScanClicked(fragment, view);
                break;
            case 10:
                DeviceFragment.onPvClicked(fragment, view);
                break;
            case 11:
                DeviceFragment.onSvClicked(fragment, view);
                break;
            case 12:
                DeviceFragment.onTvClicked(fragment, view);
                break;
            // The default arm doubles as the case for 13. Adding a button therefore means
            // inserting a new case before it, and keeping the onQvClicked button on a value that
            // no case claims.
            default:
                DeviceFragment.onQvClicked(fragment, view);
                break;
        }
    }
}
