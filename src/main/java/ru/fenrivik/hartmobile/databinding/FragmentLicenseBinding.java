/*
 * Inflates or wraps the fragment_license layout, whose root is a ScrollView, and exposes seven of
 * its child views as typed fields: four buttons, one text input and two text views. The inflate
 * overloads inflate the layout and then call bind. bind checks each view in turn and builds the
 * binding only when all seven exist, so every public field is non-null for the binding's whole
 * life. getRoot returns the ScrollView passed to bind.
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

public final class FragmentLicenseBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnActivate;

  @NonNull
  public final MaterialButton btnContinueTrial;

  @NonNull
  public final MaterialButton btnCopyId;

  @NonNull
  public final MaterialButton btnTelegram;

  @NonNull
  public final TextInputEditText etCode;

  @NonNull
  public final TextView tvActivationId;

  @NonNull
  public final TextView tvLicenseStatus;

  private FragmentLicenseBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnActivate,
      @NonNull MaterialButton btnContinueTrial, @NonNull MaterialButton btnCopyId,
      @NonNull MaterialButton btnTelegram, @NonNull TextInputEditText etCode,
      @NonNull TextView tvActivationId, @NonNull TextView tvLicenseStatus) {
    this.rootView = rootView;
    this.btnActivate = btnActivate;
    this.btnContinueTrial = btnContinueTrial;
    this.btnCopyId = btnCopyId;
    this.btnTelegram = btnTelegram;
    this.etCode = etCode;
    this.tvActivationId = tvActivationId;
    this.tvLicenseStatus = tvLicenseStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, leaving placement in a container to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed to the inflater as false and handled by addView instead, so the
    // inflated view is always the layout root and never the parent. Attaching this way requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLicenseBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id in `id`, so the first missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block and skips both the remaining lookups and the
    // constructor. Because lookups run in the order below, only the first missing id of the seven
    // is reported. If both btnTelegram and etCode are missing, the message names btnTelegram.
    missingId: {
      id = R.id.btnActivate;
      MaterialButton btnActivate = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnActivate == null) {
        break missingId;
      }

      id = R.id.btnContinueTrial;
      MaterialButton btnContinueTrial = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnContinueTrial == null) {
        break missingId;
      }

      id = R.id.btnCopyId;
      MaterialButton btnCopyId = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnCopyId == null) {
        break missingId;
      }

      id = R.id.btnTelegram;
      MaterialButton btnTelegram = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnTelegram == null) {
        break missingId;
      }

      id = R.id.etCode;
      TextInputEditText etCode = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.tvActivationId;
      TextView tvActivationId = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvActivationId == null) {
        break missingId;
      }

      id = R.id.tvLicenseStatus;
      TextView tvLicenseStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLicenseStatus == null) {
        break missingId;
      }

      // Casting the root to ScrollView means a wrapped view of any other class throws
      // ClassCastException here, after all seven children were found.
      return new FragmentLicenseBinding((ScrollView) rootView, btnActivate, btnContinueTrial,
          btnCopyId, btnTelegram, etCode, tvActivationId, tvLicenseStatus);
    }
    // id holds the last id assigned before the break, and getResourceName turns it into a readable
    // name such as one ending in "id/btnCopyId" for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
