/*
 * Adapts a Kotlin one-argument function to a LiveData Observer, so DeviceFragment can pass its
 * state renderer to observe. onChanged forwards each value to the function unchanged. Equality and
 * hash code follow the wrapped function, so two adapters around the same function compare equal
 * when LiveData looks up or removes an observer.
 */
package ru.fenrivik.hartmobile.ui;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class StateObserver implements Observer, FunctionAdapter {
    private final Function1 function;

    public StateObserver(Function1 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    @Override
    public final Function<?> getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final boolean equals(Object obj) {
        // Matches only another object that is both an Observer and a FunctionAdapter; it then
        // compares the wrapped functions.
        if ((obj instanceof Observer) && (obj instanceof FunctionAdapter)) {
            return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }
}
