/*
 * Handles the button of two text-input dialogs. It keeps the dialog's EditText and the fragment,
 * and on a click passes both, plus the dialog and the pressed button's id, to the address handler
 * (index 0) or the tag-write handler (any other index).
 */
package ru.fenrivik.hartmobile.ui;

import android.content.DialogInterface;
import android.widget.EditText;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int index;
    public final EditText input;
    public final DeviceFragment fragment;

    public DialogButtonListener(EditText editText, DeviceFragment deviceFragment, int index) {
        this.index = index;
        this.input = editText;
        this.fragment = deviceFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int index = this.index;
        DeviceFragment fragment = this.fragment;
        EditText input = this.input;
        // The input is read by the handler at click time, not here, so it sees whatever the user
        // typed last.
        switch (index) {
            case 0:
                DeviceFragment.onAddressConfirmed(input, fragment, dialogInterface, i);
                break;
            default:
                DeviceFragment.onWriteTagConfirmed(input, fragment, dialogInterface, i);
                break;
        }
    }
}
