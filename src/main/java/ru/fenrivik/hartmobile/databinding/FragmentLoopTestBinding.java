/*
 * Inflates or wraps the fragment_loop_test layout, whose root is a ScrollView, and exposes twelve
 * of its child views: nine buttons, one text input and two text views. Construction always goes
 * through bind, either directly or through the inflate overloads. bind looks up the twelve ids one
 * after another and gives up at the first one that is absent, so a successfully returned binding
 * has every field set. The fields are final, so the binding keeps pointing at the same view
 * objects for its lifetime.
 */
package ru.fenrivik.hartmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import ru.fenrivik.hartmobile.R;

public final class FragmentLoopTestBinding implements ViewBinding {
  /**
   * The view bind was given. It is returned by getRoot and is the parent of all twelve fields
   * below.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btn12;

  @NonNull
  public final MaterialButton btn16;

  @NonNull
  public final MaterialButton btn20;

  @NonNull
  public final MaterialButton btn21p5;

  @NonNull
  public final MaterialButton btn3p6;

  @NonNull
  public final MaterialButton btn4;

  @NonNull
  public final MaterialButton btn8;

  @NonNull
  public final MaterialButton btnExitLoop;

  @NonNull
  public final MaterialButton btnSetManual;

  @NonNull
  public final TextInputEditText etManual;

  @NonNull
  public final TextView tvActiveCurrent;

  @NonNull
  public final TextView tvMessage;

  /**
   * Private, with arguments in the same order bind uses when it builds the instance, so every
   * field is filled from a lookup that has already been checked.
   */
  private FragmentLoopTestBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btn12,
      @NonNull MaterialButton btn16, @NonNull MaterialButton btn20,
      @NonNull MaterialButton btn21p5, @NonNull MaterialButton btn3p6, @NonNull MaterialButton btn4,
      @NonNull MaterialButton btn8, @NonNull MaterialButton btnExitLoop,
      @NonNull MaterialButton btnSetManual, @NonNull TextInputEditText etManual,
      @NonNull TextView tvActiveCurrent, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.btn12 = btn12;
    this.btn16 = btn16;
    this.btn20 = btn20;
    this.btn21p5 = btn21p5;
    this.btn3p6 = btn3p6;
    this.btn4 = btn4;
    this.btn8 = btn8;
    this.btnExitLoop = btnExitLoop;
    this.btnSetManual = btnSetManual;
    this.etManual = etManual;
    this.tvActiveCurrent = tvActiveCurrent;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoopTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the returned root is detached and has no parent layout
    // params yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoopTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned root equal to the layout root. When
    // attachToParent is true, the root is added explicitly below, which needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_loop_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoopTestBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id in `id`, so the first missing view can be reported by name.
    int id;
    // Each of the twelve steps records its id before looking it up, then breaks out on null. A
    // single error path after the block can then report whichever view was missing first, and
    // later views are never looked up.
    missingId: {
      id = R.id.btn12;
      // The result is cast to the expected class, so a view that exists but has a different type
      // throws ClassCastException instead of the missing-view exception.
      MaterialButton btn12 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btn12 == null) {
        break missingId;
      }

      id = R.id.btn16;
      MaterialButton btn16 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btn16 == null) {
        break missingId;
      }

      id = R.id.btn20;
      MaterialButton btn20 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btn20 == null) {
        break missingId;
      }

      id = R.id.btn21p5;
      MaterialButton btn21p5 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btn21p5 == null) {
        break missingId;
      }

      id = R.id.btn3p6;
      MaterialButton btn3p6 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btn3p6 == null) {
        break missingId;
      }

      id = R.id.btn4;
      MaterialButton btn4 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btn4 == null) {
        break missingId;
      }

      id = R.id.btn8;
      MaterialButton btn8 = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btn8 == null) {
        break missingId;
      }

      id = R.id.btnExitLoop;
      MaterialButton btnExitLoop = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnExitLoop == null) {
        break missingId;
      }

      id = R.id.btnSetManual;
      MaterialButton btnSetManual = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnSetManual == null) {
        break missingId;
      }

      id = R.id.etManual;
      TextInputEditText etManual = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etManual == null) {
        break missingId;
      }

      id = R.id.tvActiveCurrent;
      TextView tvActiveCurrent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvActiveCurrent == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null views. The root cast to ScrollView
      // is the last check before construction.
      return new FragmentLoopTestBinding((ScrollView) rootView, btn12, btn16, btn20, btn21p5, btn3p6,
          btn4, btn8, btnExitLoop, btnSetManual, etManual, tvActiveCurrent, tvMessage);
    }
    // For example, if btn4 resolves but btn8 does not, id is R.id.btn8 and the message ends in
    // "id/btn8". Nothing after the break has been looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
