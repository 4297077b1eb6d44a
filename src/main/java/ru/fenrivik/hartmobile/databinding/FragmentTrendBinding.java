/*
 * Inflates or wraps the fragment_trend layout and exposes five of its child views, one of which is
 * the app's own TrendView class. The inflate overloads delegate to bind. bind finds and casts each
 * view in order and throws at the first missing one, so a returned binding always has all five
 * fields set. getRoot returns the LinearLayout passed to bind.
 */
package ru.fenrivik.hartmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.fenrivik.hartmobile.R;
import ru.fenrivik.hartmobile.ui.TrendView;

public final class FragmentTrendBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClearTrend;

  /**
   * Typed as the app's TrendView, so the view inflated under R.id.trendView must be that class or
   * a subclass for bind to succeed.
   */
  @NonNull
  public final TrendView trendView;

  @NonNull
  public final TextView tvCurrentValue;

  @NonNull
  public final TextView tvMinMax;

  @NonNull
  public final TextView tvTrendTitle;

  /**
   * Private, so every binding is built by bind after all five views were found.
   */
  private FragmentTrendBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClearTrend, @NonNull TrendView trendView,
      @NonNull TextView tvCurrentValue, @NonNull TextView tvMinMax,
      @NonNull TextView tvTrendTitle) {
    this.rootView = rootView;
    this.btnClearTrend = btnClearTrend;
    this.trendView = trendView;
    this.tvCurrentValue = tvCurrentValue;
    this.tvMinMax = tvMinMax;
    this.tvTrendTitle = tvTrendTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflater. Attaching is done by addView when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_trend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrendBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id in `id`, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnClearTrend;
      MaterialButton btnClearTrend = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnClearTrend == null) {
        break missingId;
      }

      id = R.id.trendView;
      // A view with this id that is not a TrendView throws ClassCastException here rather than
      // taking the missing-view path.
      TrendView trendView = (TrendView) ViewBindings.findChildViewById(rootView, id);
      if (trendView == null) {
        break missingId;
      }

      id = R.id.tvCurrentValue;
      TextView tvCurrentValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentValue == null) {
        break missingId;
      }

      id = R.id.tvMinMax;
      TextView tvMinMax = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMinMax == null) {
        break missingId;
      }

      id = R.id.tvTrendTitle;
      TextView tvTrendTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTrendTitle == null) {
        break missingId;
      }

      // Reached once all five lookups succeed. The root is cast to LinearLayout, so a root of
      // another class fails at this point.
      return new FragmentTrendBinding((LinearLayout) rootView, btnClearTrend, trendView,
          tvCurrentValue, tvMinMax, tvTrendTitle);
    }
    // For example, if btnClearTrend and trendView resolve but tvCurrentValue does not, id is
    // R.id.tvCurrentValue and the message ends in "id/tvCurrentValue".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
