/*
 * Inflates or wraps the fragment_scan layout and exposes ten of its child views: four buttons, a
 * progress bar, a RecyclerView, a nested LinearLayout and three text views. Both inflate overloads
 * delegate to bind, which looks up each view in a fixed order. bind either returns a binding whose
 * ten fields are all non-null, or throws at the first view it cannot find. getRoot returns the
 * outer LinearLayout that bind was called with.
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

public final class FragmentScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAbout;

  @NonNull
  public final MaterialButton btnActivateFromBanner;

  @NonNull
  public final MaterialButton btnConnectUsb;

  @NonNull
  public final MaterialButton btnRefreshBt;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerBt;

  /**
   * A child container with its own id, separate from rootView, even though both are LinearLayouts.
   * The cast in bind only requires that the view found under R.id.trialBanner is a LinearLayout.
   */
  @NonNull
  public final LinearLayout trialBanner;

  @NonNull
  public final TextView tvNoBtDevices;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTrialStatus;

  /**
   * Private, so field values can only come from bind's checked lookups.
   */
  private FragmentScanBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAbout,
      @NonNull MaterialButton btnActivateFromBanner, @NonNull MaterialButton btnConnectUsb,
      @NonNull MaterialButton btnRefreshBt, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerBt, @NonNull LinearLayout trialBanner,
      @NonNull TextView tvNoBtDevices, @NonNull TextView tvStatus, @NonNull TextView tvTrialStatus) {
    this.rootView = rootView;
    this.btnAbout = btnAbout;
    this.btnActivateFromBanner = btnActivateFromBanner;
    this.btnConnectUsb = btnConnectUsb;
    this.btnRefreshBt = btnRefreshBt;
    this.progressBar = progressBar;
    this.recyclerBt = recyclerBt;
    this.trialBanner = trialBanner;
    this.tvNoBtDevices = tvNoBtDevices;
    this.tvStatus = tvStatus;
    this.tvTrialStatus = tvTrialStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater, so the inflated root is always what gets
    // bound. When attachToParent is true, the explicit addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id in `id`, so the first missing view can be reported by name.
    int id;
    // Every lookup assigns id first, so a break leaves the failing view's id behind for the error
    // path. Later lookups are skipped, which means only the first missing view in this order is
    // named.
    missingId: {
      id = R.id.btnAbout;
      MaterialButton btnAbout = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnAbout == null) {
        break missingId;
      }

      id = R.id.btnActivateFromBanner;
      MaterialButton btnActivateFromBanner = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnActivateFromBanner == null) {
        break missingId;
      }

      id = R.id.btnConnectUsb;
      MaterialButton btnConnectUsb = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnConnectUsb == null) {
        break missingId;
      }

      id = R.id.btnRefreshBt;
      MaterialButton btnRefreshBt = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshBt == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerBt;
      RecyclerView recyclerBt = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerBt == null) {
        break missingId;
      }

      id = R.id.trialBanner;
      // Cast to LinearLayout, so if this id resolves to a view of another class, bind throws
      // ClassCastException rather than reporting it as missing.
      LinearLayout trialBanner = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (trialBanner == null) {
        break missingId;
      }

      id = R.id.tvNoBtDevices;
      TextView tvNoBtDevices = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoBtDevices == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTrialStatus;
      TextView tvTrialStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTrialStatus == null) {
        break missingId;
      }

      // All ten children exist at this point. The root itself is cast to LinearLayout, so wrapping
      // a view of another type fails here.
      return new FragmentScanBinding((LinearLayout) rootView, btnAbout, btnActivateFromBanner,
          btnConnectUsb, btnRefreshBt, progressBar, recyclerBt, trialBanner, tvNoBtDevices,
          tvStatus, tvTrialStatus);
    }
    // For example, if all views up to progressBar are found but recyclerBt is not, id is
    // R.id.recyclerBt and the message ends in "id/recyclerBt".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
