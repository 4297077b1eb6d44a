/*
 * Reports the outcome of a tag write by showing the returned message as a long toast on the
 * fragment's context.
 */
package ru.fenrivik.hartmobile.ui;

import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class WriteTagCallback extends Lambda implements Function2 {
    final DeviceFragment fragment;

    @Override
    public Object invoke(Object success, Object message) {
        // The generic bridge unboxes the flag and casts the message before calling the typed
        // overload; it always returns Unit.
        invoke(((Boolean) success).booleanValue(), (String) message);
        return Unit.INSTANCE;
    }

    /**
     * The success flag is not consulted; the same long toast shows the message in either case.
     */
    public final void invoke(boolean success, String message) {
        Intrinsics.checkNotNullParameter(message, "msg");
        Toast.makeText(this.fragment.requireContext(), message, Toast.LENGTH_LONG).show();
    }

    public WriteTagCallback(DeviceFragment deviceFragment) {
        super(2);
        this.fragment = deviceFragment;
    }
}
