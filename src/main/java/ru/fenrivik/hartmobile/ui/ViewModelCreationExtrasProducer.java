/*
 * Supplies the CreationExtras for a lazily created view model. It uses the given producer's result
 * when there is one, and otherwise the activity's default extras. DeviceVariablesFragment passes a
 * null producer, so there it always uses the activity's.
 */
package ru.fenrivik.hartmobile.ui;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelCreationExtrasProducer extends Lambda implements Function0 {

    final Function0 extrasProducer;
    final Fragment fragment;

    public ViewModelCreationExtrasProducer(Function0 producer, Fragment fragment) {
        super(0);
        this.extrasProducer = producer;
        this.fragment = fragment;
    }

    public final CreationExtras invoke() {
        CreationExtras extras;
        Function0 producer = this.extrasProducer;
        // A producer that returns null also falls back to the activity. requireActivity throws
        // IllegalStateException if the fragment is not attached.
        return (producer == null || (extras = (CreationExtras) producer.invoke()) == null)
                ? this.fragment.requireActivity().getDefaultViewModelCreationExtras()
                : extras;
    }
}
