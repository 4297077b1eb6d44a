/*
 * Inflates or wraps the fragment_poll_scan layout, with a LinearLayout root, and exposes six of
 * its child views: a button, a progress bar, a RecyclerView and three text views. The inflate
 * overloads inflate the layout and then call bind. bind resolves every view before it constructs
 * anything, so a returned binding carries six non-null views and getRoot returns the LinearLayout
 * it was given.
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

public final class FragmentPollScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnStartScan;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerResults;

  @NonNull
  public final TextView tvNoResults;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvResultCount;

  /**
   * Private, so the only instances are ones bind has fully resolved.
   */
  private FragmentPollScanBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnStartScan, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerResults, @NonNull TextView tvNoResults,
      @NonNull TextView tvProgress, @NonNull TextView tvResultCount) {
    this.rootView = rootView;
    this.btnStartScan = btnStartScan;
    this.progressBar = progressBar;
    this.recyclerResults = recyclerResults;
    this.tvNoResults = tvNoResults;
    this.tvProgress = tvProgress;
    this.tvResultCount = tvResultCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPollScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and false: the view is left detached and has no
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPollScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only consulted for layout params here. Adding to it is done by addView, and
    // only when attachToParent is true, in which case parent must not be null.
    View root = inflater.inflate(R.layout.fragment_poll_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPollScanBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id in `id`, so the first missing view can be reported by name.
    int id;
    // A null lookup breaks out with id still set to that view's id. Lookups stop at the first
    // failure, so only one missing view is ever reported.
    missingId: {
      id = R.id.btnStartScan;
      MaterialButton btnStartScan = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnStartScan == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerResults;
      RecyclerView recyclerResults = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerResults == null) {
        break missingId;
      }

      id = R.id.tvNoResults;
      TextView tvNoResults = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoResults == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tvResultCount;
      TextView tvResultCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvResultCount == null) {
        break missingId;
      }

      // Runs only after all six views were found. The root is cast to LinearLayout, so a root of
      // another class throws ClassCastException here.
      return new FragmentPollScanBinding((LinearLayout) rootView, btnStartScan, progressBar,
          recyclerResults, tvNoResults, tvProgress, tvResultCount);
    }
    // Converts the recorded id into its resource name. For example, a missing tvNoResults yields a
    // message ending in "id/tvNoResults".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
