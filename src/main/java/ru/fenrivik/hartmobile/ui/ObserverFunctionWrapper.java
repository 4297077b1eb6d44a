/*
 * Adapts a Kotlin Function1 to a LiveData Observer by passing each emitted value to the function.
 * Equality and hash code follow the wrapped function, so two wrappers around the same function
 * compare equal.
 */
package ru.fenrivik.hartmobile.ui;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

final class ObserverFunctionWrapper implements Observer, FunctionAdapter {

    private final Function1 function;

    public ObserverFunctionWrapper(Function1 function) {
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    @Override
    public final Function getFunctionDelegate() {
        return this.function;
    }

    public final boolean equals(Object obj) {
        // Equal only to an object that is both an Observer and a FunctionAdapter and whose
        // delegate equals this one's.
        if (!(obj instanceof Observer) || !(obj instanceof FunctionAdapter)) {
            return false;
        }
        return Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
    }

    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
