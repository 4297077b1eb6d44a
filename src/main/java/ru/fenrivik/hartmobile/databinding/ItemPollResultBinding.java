/*
 * Keeps references to a poll-result row's address, manufacturer and tag text views for quick
 * filling. Inflation creates the row detached, optionally adds it to the parent, then calls bind.
 * bind finds each child by id, building the holder on success or throwing with the first missing
 * id's name.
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
 * A view binding for the list row {@code res/layout/item_poll_result.xml}.
 *
 * <p>{@link #getRootLayout()} returns the strongly typed {@link LinearLayout}; {@link #getRoot()}
 * returns the same view as a plain {@link View}.</p>
 */
@SuppressWarnings("all")
public final class ItemPollResultBinding {
  private final LinearLayout rootView;

  public final TextView tvAddress;

  public final TextView tvManufacturer;

  public final TextView tvTag;

  private ItemPollResultBinding(LinearLayout rootView, TextView tvAddress, TextView tvManufacturer,
      TextView tvTag) {
    this.rootView = rootView;
    this.tvAddress = tvAddress;
    this.tvManufacturer = tvManufacturer;
    this.tvTag = tvTag;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  public static ItemPollResultBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  public static ItemPollResultBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is handled by hand below, so the value returned is always the row rather than
    // the parent.
    View root = inflater.inflate(R.layout.item_poll_result, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  public View getRoot() {
    return getRootLayout();
  }

  public static ItemPollResultBinding bind(View rootView) {
    // Tracks the id of the current lookup so the error after a break names the view that is
    // absent.
    int id;
    missingId: {
      id = R.id.tvAddress;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tvManufacturer;
      TextView tvManufacturer = ViewBindings.findChildViewById(rootView, id);
      if (tvManufacturer == null) {
        break missingId;
      }

      id = R.id.tvTag;
      TextView tvTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTag == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new ItemPollResultBinding((LinearLayout) rootView, tvAddress, tvManufacturer, tvTag);
    }
    // Checked in the order tvAddress, tvManufacturer, tvTag; only the first missing id is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
