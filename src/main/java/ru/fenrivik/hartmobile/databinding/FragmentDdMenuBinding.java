/*
 * Wraps the fragment_dd_menu layout in typed references under a LinearLayout root: two buttons,
 * two LinearLayout sections, two RecyclerView lists and three TextViews. The inflate overloads
 * build the view tree and hand it to bind. bind resolves each required child by id in a fixed
 * order and either returns a fully populated binding or throws, naming the first absent view. The
 * fields are final and set once in the private constructor, so a binding cannot be pointed at
 * another tree.
 */
package ru.fenrivik.hartmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.fenrivik.hartmobile.R;

public final class FragmentDdMenuBinding {
  /**
   * The root is kept private and exposed only through getRoot; it is the view passed to bind, not
   * looked up by id.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnImportDd;

  @NonNull
  public final LinearLayout layoutFiles;

  @NonNull
  public final LinearLayout layoutMenu;

  @NonNull
  public final RecyclerView recyclerFiles;

  @NonNull
  public final RecyclerView recyclerMenu;

  @NonNull
  public final TextView tvDocInfo;

  @NonNull
  public final TextView tvMenuTitle;

  @NonNull
  public final TextView tvNoFiles;

  /**
   * Private, so every instance comes from bind after all nine lookups have succeeded.
   */
  private FragmentDdMenuBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnBack,
      @NonNull MaterialButton btnImportDd, @NonNull LinearLayout layoutFiles,
      @NonNull LinearLayout layoutMenu, @NonNull RecyclerView recyclerFiles,
      @NonNull RecyclerView recyclerMenu, @NonNull TextView tvDocInfo,
      @NonNull TextView tvMenuTitle, @NonNull TextView tvNoFiles) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnImportDd = btnImportDd;
    this.layoutFiles = layoutFiles;
    this.layoutMenu = layoutMenu;
    this.recyclerFiles = recyclerFiles;
    this.recyclerMenu = recyclerMenu;
    this.tvDocInfo = tvDocInfo;
    this.tvMenuTitle = tvMenuTitle;
    this.tvNoFiles = tvNoFiles;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDdMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDdMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is applied by hand after inflating unattached, because inflate with attach true
    // returns the parent instead of the layout root; a true flag with a null parent throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_dd_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDdMenuBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id before searching, so a break leaves id set to the view that was
    // not found. For example, if tvMenuTitle is absent, the first seven lookups succeed and the
    // exception names the tvMenuTitle resource.
    missingId: {
      id = R.id.btnBack;
      MaterialButton btnBack = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnImportDd;
      MaterialButton btnImportDd = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (btnImportDd == null) {
        break missingId;
      }

      id = R.id.layoutFiles;
      LinearLayout layoutFiles = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutFiles == null) {
        break missingId;
      }

      id = R.id.layoutMenu;
      LinearLayout layoutMenu = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutMenu == null) {
        break missingId;
      }

      id = R.id.recyclerFiles;
      RecyclerView recyclerFiles = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerFiles == null) {
        break missingId;
      }

      id = R.id.recyclerMenu;
      RecyclerView recyclerMenu = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerMenu == null) {
        break missingId;
      }

      id = R.id.tvDocInfo;
      TextView tvDocInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDocInfo == null) {
        break missingId;
      }

      id = R.id.tvMenuTitle;
      TextView tvMenuTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMenuTitle == null) {
        break missingId;
      }

      id = R.id.tvNoFiles;
      TextView tvNoFiles = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoFiles == null) {
        break missingId;
      }

      return new FragmentDdMenuBinding((LinearLayout) rootView, btnBack, btnImportDd, layoutFiles,
          layoutMenu, recyclerFiles, recyclerMenu, tvDocInfo, tvMenuTitle, tvNoFiles);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
