package ru.fenrivik.hartmobile.ui;

import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Shows the write-tag result message as a long toast; the success flag is ignored, so success and
 * failure look the same apart from the text.
 */
final class DeviceFragment$WriteTagCallback extends Lambda implements Function2 {
    final DeviceFragment this$0;

    @Override
    public Object invoke(Object obj, Object obj2) {
        invoke(((Boolean) obj).booleanValue(), (String) obj2);
        return Unit.INSTANCE;
    }

    public final void invoke(boolean z, String str) {
        Intrinsics.checkNotNullParameter(str, "msg");
        // Uses requireContext, which throws if the result arrives after the fragment has detached.
        Toast.makeText(this.this$0.requireContext(), str, 1).show();
    }

    public DeviceFragment$WriteTagCallback(DeviceFragment deviceFragment) {
        super(2);
        this.this$0 = deviceFragment;
    }
}
