/*
 * Binds the three text views of a device-variable row, its class, label and value, to fields for
 * direct access. Both inflate methods create the row detached and hand it to bind. bind checks
 * each required child in turn and throws on the first one absent, or wraps the LinearLayout root.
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
 * A view binding for the list row {@code res/layout/item_device_variable.xml}.
 *
 * <p>{@link #getRootLayout()} returns the strongly typed {@link LinearLayout}; {@link #getRoot()}
 * returns the same view as a plain {@link View}.</p>
 */
@SuppressWarnings("all")
public final class ItemDeviceVariableBinding {
  private final LinearLayout rootView;

  public final TextView tvVarClass;

  public final TextView tvVarLabel;

  public final TextView tvVarValue;

  private ItemDeviceVariableBinding(LinearLayout rootView, TextView tvVarClass, TextView tvVarLabel,
      TextView tvVarValue) {
    this.rootView = rootView;
    this.tvVarClass = tvVarClass;
    this.tvVarLabel = tvVarLabel;
    this.tvVarValue = tvVarValue;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  public static ItemDeviceVariableBinding inflate(LayoutInflater inflater) {
    // A null parent means the row gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  public static ItemDeviceVariableBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false here keeps the row as the inflated root; the parent, if given, only provides
    // layout params.
    View root = inflater.inflate(R.layout.item_device_variable, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public View getRoot() {
    return getRootLayout();
  }

  public static ItemDeviceVariableBinding bind(View rootView) {
    // Updated before each lookup, so when control breaks out of the block id names the view that
    // failed.
    int id;
    missingId: {
      id = R.id.tvVarClass;
      TextView tvVarClass = ViewBindings.findChildViewById(rootView, id);
      if (tvVarClass == null) {
        break missingId;
      }

      id = R.id.tvVarLabel;
      TextView tvVarLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvVarLabel == null) {
        break missingId;
      }

      id = R.id.tvVarValue;
      TextView tvVarValue = ViewBindings.findChildViewById(rootView, id);
      if (tvVarValue == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a LinearLayout.
      return new ItemDeviceVariableBinding((LinearLayout) rootView, tvVarClass, tvVarLabel,
          tvVarValue);
    }
    // Lookups go tvVarClass, tvVarLabel, tvVarValue; the first missing one stops the search and is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
