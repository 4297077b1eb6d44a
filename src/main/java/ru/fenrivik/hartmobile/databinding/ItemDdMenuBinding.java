/*
 * Caches the four text views of a menu list row so an adapter can fill them without searching the
 * view tree each time. Inflation goes through bind, which looks up tvHelp, tvLabel, tvResult and
 * tvType in that order. If every lookup succeeds it wraps the LinearLayout root; otherwise it
 * throws a NullPointerException naming the missing id.
 */
package ru.fenrivik.hartmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import ru.fenrivik.hartmobile.R;

/**
 * A view binding for the list row {@code res/layout/item_dd_menu.xml}.
 *
 * <p>{@link #getRootLayout()} returns the strongly typed {@link LinearLayout}; {@link #getRoot()}
 * returns the same view as a plain {@link View}.</p>
 */
@SuppressWarnings("all")
public final class ItemDdMenuBinding {
  private final LinearLayout rootView;

  public final TextView tvHelp;

  public final TextView tvLabel;

  public final TextView tvResult;

  public final TextView tvType;

  private ItemDdMenuBinding(LinearLayout rootView, TextView tvHelp, TextView tvLabel,
      TextView tvResult, TextView tvType) {
    this.rootView = rootView;
    this.tvHelp = tvHelp;
    this.tvLabel = tvLabel;
    this.tvResult = tvResult;
    this.tvType = tvType;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  public static ItemDdMenuBinding inflate(LayoutInflater inflater) {
    // With no parent the row is inflated detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  public static ItemDdMenuBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is never passed to the inflater, so the returned root is the row and not the
    // parent; attaching, when asked for, happens on the next line.
    View root = inflater.inflate(R.layout.item_dd_menu, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public View getRoot() {
    return getRootLayout();
  }

  public static ItemDdMenuBinding bind(View rootView) {
    // Holds the id being looked up at each step, so after a break it identifies the first absent
    // view.
    int id;
    missingId: {
      id = R.id.tvHelp;
      TextView tvHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvHelp == null) {
        break missingId;
      }

      id = R.id.tvLabel;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.tvResult;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tvType;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a LinearLayout.
      return new ItemDdMenuBinding((LinearLayout) rootView, tvHelp, tvLabel, tvResult, tvType);
    }
    // getResourceName turns the numeric id into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
