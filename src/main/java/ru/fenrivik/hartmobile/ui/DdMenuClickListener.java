/*
 * Routes clicks from two menu buttons to static handlers on the fragment. Index 0 calls the import
 * handler and every other index calls the back handler.
 */
package ru.fenrivik.hartmobile.ui;

import android.view.View;

public final class DdMenuClickListener implements View.OnClickListener {
    public final int index;
    public final DdMenuFragment fragment;

    public DdMenuClickListener(DdMenuFragment ddMenuFragment, int index) {
        this.index = index;
        this.fragment = ddMenuFragment;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        DdMenuFragment fragment = this.fragment;
        // Any index other than 0, not just 1, lands in the back handler.
        switch (index) {
            case 0:
                DdMenuFragment.onImportButtonClick(fragment, view);
                break;
            default:
                DdMenuFragment.onBackButtonClick(fragment, view);
                break;
        }
    }
}
