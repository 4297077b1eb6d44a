/*
 * Inflates or wraps the fragment_device_variables layout and exposes five of its child views as
 * typed, non-null fields. Both inflate overloads end in bind, and bind can also be called directly
 * on a view inflated elsewhere. bind resolves every view before it calls the constructor, so a
 * binding it returns never holds a missing view. getRoot returns the same LinearLayout that bind
 * received.
 */
package ru.fenrivik.hartmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.fenrivik.hartmobile.R;

public final class FragmentDeviceVariablesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnRefresh;

  @NonNull
  public final MaterialButton btnScan;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvVariables;

  @NonNull
  public final TextView tvScanStatus;

  /**
   * Private, so an instance can only come from bind after all five lookups have succeeded.
   */
  private FragmentDeviceVariablesBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnRefresh, @NonNull MaterialButton btnScan,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvVariables,
      @NonNull TextView tvScanStatus) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.btnScan = btnScan;
    this.progressBar = progressBar;
    this.rvVariables = rvVariables;
    this.tvScanStatus = tvScanStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceVariablesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the view gets no parent layout params and stays detached
    // until the caller adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceVariablesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so the root receives layout params. Attaching is left
    // to the addView below, which runs only when attachToParent is true and then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_device_variables, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceVariablesBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id in `id`, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnRefresh;
      MaterialButton btnRefresh = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btnScan;
      MaterialButton btnScan = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvVariables;
      RecyclerView rvVariables = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (rvVariables == null) {
        break missingId;
      }

      id = R.id.tvScanStatus;
      TextView tvScanStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvScanStatus == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a view of another type fails here with a
      // ClassCastException rather than through the missing-view path.
      return new FragmentDeviceVariablesBinding((LinearLayout) rootView, btnRefresh, btnScan,
          progressBar, rvVariables, tvScanStatus);
    }
    // Reached only by a break. For example, if btnRefresh is found but btnScan is not, id still
    // holds R.id.btnScan, and the exception message ends in "id/btnScan".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
