package ru.fenrivik.hartmobile.ui;

import androidx.lifecycle.Observer;

import h2.Function;

import app.functional.Function1;

import s2.FunctionAdapter;

/**
 * Wraps a lambda as a LiveData observer while exposing it as its function delegate.
 */
final class ObserverFunctionAdapter implements Observer, FunctionAdapter {
    private final Function1 function;

    public ObserverFunctionAdapter(Function1 function) {
        q2.a_2.x("function", function);
        this.function = function;
    }

    @Override
    public final Function getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final boolean equals(Object object) {
        // Two adapters are equal when they wrap equal functions, so the same lambda counts as one
        // observer.
        return (object instanceof Observer) && (object instanceof FunctionAdapter) ? q2.a_2.g(getFunctionDelegate(), ((FunctionAdapter) object).getFunctionDelegate()) : false;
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
