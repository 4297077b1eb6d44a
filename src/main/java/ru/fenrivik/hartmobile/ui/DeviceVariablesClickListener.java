/*
 * Shares one click listener between two buttons of the device-variables screen. The index chosen
 * at construction decides whether a click runs the scan handler (0) or the refresh handler
 * (anything else).
 */
package ru.fenrivik.hartmobile.ui;

import android.view.View;

public final class DeviceVariablesClickListener implements View.OnClickListener {
    public final int index;
    public final DeviceVariablesFragment fragment;

    public DeviceVariablesClickListener(DeviceVariablesFragment deviceVariablesFragment, int index) {
        this.index = index;
        this.fragment = deviceVariablesFragment;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        DeviceVariablesFragment fragment = this.fragment;
        // Both handlers are static and take the fragment explicitly, since the listener holds no
        // other state.
        switch (index) {
            case 0:
                DeviceVariablesFragment.onScanClick(fragment, view);
                break;
            default:
                DeviceVariablesFragment.onRefreshClick(fragment, view);
                break;
        }
    }
}
