/*
 * Maps the license screen's buttons onto the fragment's static handlers by an index fixed at
 * construction. Indexes 0, 1 and 2 each pick their own handler, and every other value falls to the
 * handler that continues the trial.
 */
package ru.fenrivik.hartmobile.ui;

import android.view.View;

public final class LicenseClickListener implements View.OnClickListener {
    public final int index;
    public final LicenseFragment fragment;

    public LicenseClickListener(LicenseFragment licenseFragment, int index) {
        this.index = index;
        this.fragment = licenseFragment;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        LicenseFragment fragment = this.fragment;
        // The default arm is the only path to continuing the trial, so that button must get 3 or
        // another value above 2.
        switch (index) {
            case 0:
                LicenseFragment.onCopyIdClick(fragment, view);
                break;
            case 1:
                LicenseFragment.onTelegramClick(fragment, view);
                break;
            case 2:
                LicenseFragment.onActivateClick(fragment, view);
                break;
            default:
                LicenseFragment.onContinueTrialClick(fragment, view);
                break;
        }
    }
}
