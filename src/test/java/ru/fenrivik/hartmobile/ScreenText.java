/*
 * Flattens what a view tree shows into one line. It visits views depth-first in child order and
 * joins every non-empty text with " | ".
 */
package ru.fenrivik.hartmobile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The texts a view tree shows, in order, as a reader would see them. */
public final class ScreenText {
    public static String of(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return String.join(" | ", out);
    }

    private static void collect(View v, List<String> out) {
        // INVISIBLE and GONE both stop here, so the whole subtree of a hidden view is left out.
        if (v.getVisibility() != View.VISIBLE) return;
        // Any TextView counts, buttons and edit fields included. A view that is both a TextView
        // and a ViewGroup adds its own text before its children's.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
