/*
 * Holds direct references to the file list row's children, two buttons and a file-name text, so
 * callers need no repeated lookups. Either inflate method creates the row and passes it to bind.
 * bind resolves each child by id and either builds the holder or throws, naming the first id it
 * could not find.
 */
package ru.fenrivik.hartmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.fenrivik.hartmobile.R;

/**
 * A view binding for the list row {@code res/layout/item_dd_file.xml}.
 *
 * <p>{@link #getRootLayout()} returns the strongly typed {@link LinearLayout}; {@link #getRoot()}
 * returns the same view as a plain {@link View}.</p>
 */
@SuppressWarnings("all")
public final class ItemDdFileBinding {
  private final LinearLayout rootView;

  public final MaterialButton btnDelete;

  public final MaterialButton btnOpen;

  public final TextView tvFileName;

  private ItemDdFileBinding(LinearLayout rootView, MaterialButton btnDelete, MaterialButton btnOpen,
      TextView tvFileName) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnOpen = btnOpen;
    this.tvFileName = tvFileName;
  }

  public LinearLayout getRootLayout() {
    return rootView;
  }

  public static ItemDdFileBinding inflate(LayoutInflater inflater) {
    // Passes a null parent, so the row gets no parent layout params and is never attached.
    return inflate(inflater, null, false);
  }

  public static ItemDdFileBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflates with attachToParent false, so the result is the row itself rather than the
    // parent; the parent only supplies layout params here.
    View root = inflater.inflate(R.layout.item_dd_file, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public View getRoot() {
    return getRootLayout();
  }

  public static ItemDdFileBinding bind(View rootView) {
    // id keeps the last id looked up, so a break out of the block reports exactly the view that
    // was missing.
    int id;
    missingId: {
      id = R.id.btnDelete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnOpen;
      MaterialButton btnOpen = ViewBindings.findChildViewById(rootView, id);
      if (btnOpen == null) {
        break missingId;
      }

      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a LinearLayout.
      return new ItemDdFileBinding((LinearLayout) rootView, btnDelete, btnOpen, tvFileName);
    }
    // Lookups run btnDelete, btnOpen, tvFileName, so only the first missing one appears in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
