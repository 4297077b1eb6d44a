/*
 * Holds typed references into the fragment_device layout under a ScrollView root: eight
 * MaterialButtons and fourteen TextViews. inflate builds the tree and passes it to bind. bind
 * resolves all twenty-two children by id, buttons first and then text views, each group in
 * alphabetical order of name. Any missing child stops the sequence and raises a
 * NullPointerException carrying that child's resource name, so a returned binding never holds a
 * null field. The references are final and assigned once by the private constructor.
 */
package ru.fenrivik.hartmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.fenrivik.hartmobile.R;

public final class FragmentDeviceBinding {
  /**
   * The root is the ScrollView handed to bind, not found by id; getRoot is its only accessor.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Button fields are public and final: callers reach the views directly but cannot reassign them.
   */
  @NonNull
  public final MaterialButton btnDdMenu;

  @NonNull
  public final MaterialButton btnDeviceVariables;

  @NonNull
  public final MaterialButton btnDisconnect;

  @NonNull
  public final MaterialButton btnLoopTest;

  @NonNull
  public final MaterialButton btnPollScan;

  @NonNull
  public final MaterialButton btnReadOnce;

  @NonNull
  public final MaterialButton btnShareLog;

  @NonNull
  public final MaterialButton btnTogglePolling;

  /**
   * The fourteen TextView references point into the same tree as the root, and this binding keeps
   * them reachable for as long as it is held.
   */
  @NonNull
  public final TextView tvConnectionStatus;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDescriptor;

  @NonNull
  public final TextView tvDeviceId;

  @NonNull
  public final TextView tvDeviceRevision;

  @NonNull
  public final TextView tvHartRevision;

  @NonNull
  public final TextView tvLoopCurrent;

  @NonNull
  public final TextView tvManufacturer;

  @NonNull
  public final TextView tvPercent;

  @NonNull
  public final TextView tvPv;

  @NonNull
  public final TextView tvQv;

  @NonNull
  public final TextView tvSv;

  @NonNull
  public final TextView tvTagName;

  @NonNull
  public final TextView tvTv;

  /**
   * The only way to get an instance is through bind, after all twenty-two lookups pass; the
   * parameters follow the same order as the fields.
   */
  private FragmentDeviceBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnDdMenu,
      @NonNull MaterialButton btnDeviceVariables, @NonNull MaterialButton btnDisconnect,
      @NonNull MaterialButton btnLoopTest, @NonNull MaterialButton btnPollScan,
      @NonNull MaterialButton btnReadOnce, @NonNull MaterialButton btnShareLog,
      @NonNull MaterialButton btnTogglePolling, @NonNull TextView tvConnectionStatus,
      @NonNull TextView tvDate, @NonNull TextView tvDescriptor, @NonNull TextView tvDeviceId,
      @NonNull TextView tvDeviceRevision, @NonNull TextView tvHartRevision,
      @NonNull TextView tvLoopCurrent, @NonNull TextView tvManufacturer,
      @NonNull TextView tvPercent, @NonNull TextView tvPv, @NonNull TextView tvQv,
      @NonNull TextView tvSv, @NonNull TextView tvTagName, @NonNull TextView tvTv) {
    // The assignments only copy references; the views stay part of the inflated tree.
    this.rootView = rootView;
    this.btnDdMenu = btnDdMenu;
    this.btnDeviceVariables = btnDeviceVariables;
    this.btnDisconnect = btnDisconnect;
    this.btnLoopTest = btnLoopTest;
    this.btnPollScan = btnPollScan;
    this.btnReadOnce = btnReadOnce;
    this.btnShareLog = btnShareLog;
    this.btnTogglePolling = btnTogglePolling;
    this.tvConnectionStatus = tvConnectionStatus;
    this.tvDate = tvDate;
    this.tvDescriptor = tvDescriptor;
    this.tvDeviceId = tvDeviceId;
    this.tvDeviceRevision = tvDeviceRevision;
    this.tvHartRevision = tvHartRevision;
    this.tvLoopCurrent = tvLoopCurrent;
    this.tvManufacturer = tvManufacturer;
    this.tvPercent = tvPercent;
    this.tvPv = tvPv;
    this.tvQv = tvQv;
    this.tvSv = tvSv;
    this.tvTagName = tvTagName;
    this.tvTv = tvTv;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment, so the caller must place the
    // returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the layout root as the return value, since inflate with attach
    // true returns the parent. Attachment is then done with addView, which needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so that after a break out of the labelled block the
    // exception can name exactly the missing view.
    int id;
    missingId: {
      // Buttons are checked first: a layout lacking btnDdMenu fails here, before any text view is
      // searched.
      id = R.id.btnDdMenu;
      MaterialButton btnDdMenu = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnDdMenu == null) {
        break missingId;
      }

      id = R.id.btnDeviceVariables;
      MaterialButton btnDeviceVariables = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceVariables == null) {
        break missingId;
      }

      id = R.id.btnDisconnect;
      MaterialButton btnDisconnect = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnDisconnect == null) {
        break missingId;
      }

      id = R.id.btnLoopTest;
      MaterialButton btnLoopTest = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnLoopTest == null) {
        break missingId;
      }

      id = R.id.btnPollScan;
      MaterialButton btnPollScan = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnPollScan == null) {
        break missingId;
      }

      id = R.id.btnReadOnce;
      MaterialButton btnReadOnce = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnReadOnce == null) {
        break missingId;
      }

      id = R.id.btnShareLog;
      MaterialButton btnShareLog = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnShareLog == null) {
        break missingId;
      }

      id = R.id.btnTogglePolling;
      MaterialButton btnTogglePolling = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnTogglePolling == null) {
        break missingId;
      }

      // Text views start here, and reaching this line means all eight buttons were found. For
      // example, if only tvHartRevision is missing, thirteen lookups succeed and the fourteenth
      // names it.
      id = R.id.tvConnectionStatus;
      TextView tvConnectionStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDescriptor;
      TextView tvDescriptor = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptor == null) {
        break missingId;
      }

      id = R.id.tvDeviceId;
      TextView tvDeviceId = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceId == null) {
        break missingId;
      }

      id = R.id.tvDeviceRevision;
      TextView tvDeviceRevision = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceRevision == null) {
        break missingId;
      }

      id = R.id.tvHartRevision;
      TextView tvHartRevision = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHartRevision == null) {
        break missingId;
      }

      id = R.id.tvLoopCurrent;
      TextView tvLoopCurrent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLoopCurrent == null) {
        break missingId;
      }

      id = R.id.tvManufacturer;
      TextView tvManufacturer = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvManufacturer == null) {
        break missingId;
      }

      id = R.id.tvPercent;
      TextView tvPercent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPercent == null) {
        break missingId;
      }

      id = R.id.tvPv;
      TextView tvPv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPv == null) {
        break missingId;
      }

      id = R.id.tvQv;
      TextView tvQv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvQv == null) {
        break missingId;
      }

      id = R.id.tvSv;
      TextView tvSv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSv == null) {
        break missingId;
      }

      id = R.id.tvTagName;
      TextView tvTagName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTagName == null) {
        break missingId;
      }

      // tvTv is the last lookup; once it succeeds every local is non-null and the binding can be
      // built.
      id = R.id.tvTv;
      TextView tvTv = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTv == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ScrollView; any other root type throws
      // ClassCastException even when all children exist.
      return new FragmentDeviceBinding((ScrollView) rootView, btnDdMenu, btnDeviceVariables,
          btnDisconnect, btnLoopTest, btnPollScan, btnReadOnce, btnShareLog, btnTogglePolling,
          tvConnectionStatus, tvDate, tvDescriptor, tvDeviceId, tvDeviceRevision, tvHartRevision,
          tvLoopCurrent, tvManufacturer, tvPercent, tvPv, tvQv, tvSv, tvTagName, tvTv);
    }
    // Reached only through a break; getResourceName expands the numeric id to its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
