/*
 * Gives typed access to the views of the dialog_snl_permissions_hard_deny layout. These are two
 * buttons, five numbered and five step text views, a title, an info text, an image, two nested
 * ConstraintLayouts, a barrier and a guideline. inflate builds the tree and passes it to bind,
 * which looks up nineteen required children one by one and only then calls the private
 * constructor, so every field of an instance is non-null. bind throws on the first ID it cannot
 * find and does not check the rest. The rootSnlHardDenyPermissions field and getRoot refer to the
 * same root object.
 */
package com.bralanor.coregame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.bralanor.coregame.R;

import androidx.viewbinding.ViewBindings;

public final class DialogSnlPermissionsHardDenyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barrier and Guideline are ConstraintLayout helpers that position other views. They are bound
   * like any other view, so each must exist in the layout or bind throws.
   */
  @NonNull
  public final Barrier barrierBtnCta;

  @NonNull
  public final Button btAccessNotNow;

  @NonNull
  public final Button btGoToSettings;

  @NonNull
  public final ConstraintLayout clSettingsSteps;

  @NonNull
  public final Guideline iconGuideline;

  @NonNull
  public final AppCompatImageView ivPermissionImage;

  @NonNull
  public final ConstraintLayout permissionLayout;

  @NonNull
  public final ConstraintLayout rootSnlHardDenyPermissions;

  /**
   * tvNumber1 to tvNumber5 and tvStep1 to tvStep5 are separate fields, not an array. Adding a
   * sixth step takes a new field, a constructor parameter and a lookup in bind.
   */
  @NonNull
  public final AppCompatTextView tvNumber1;

  @NonNull
  public final AppCompatTextView tvNumber2;

  @NonNull
  public final AppCompatTextView tvNumber3;

  @NonNull
  public final AppCompatTextView tvNumber4;

  @NonNull
  public final AppCompatTextView tvNumber5;

  @NonNull
  public final AppCompatTextView tvPermissionInfo;

  @NonNull
  public final AppCompatTextView tvPermissionTitle;

  @NonNull
  public final AppCompatTextView tvStep1;

  @NonNull
  public final AppCompatTextView tvStep2;

  @NonNull
  public final AppCompatTextView tvStep3;

  @NonNull
  public final AppCompatTextView tvStep4;

  @NonNull
  public final AppCompatTextView tvStep5;

  /**
   * Only bind calls this constructor, and its arguments must follow this parameter order exactly.
   * Many parameters share the type AppCompatTextView, so a swapped pair would still compile and
   * bind the wrong views.
   */
  private DialogSnlPermissionsHardDenyBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrierBtnCta, @NonNull Button btAccessNotNow, @NonNull Button btGoToSettings,
      @NonNull ConstraintLayout clSettingsSteps, @NonNull Guideline iconGuideline,
      @NonNull AppCompatImageView ivPermissionImage, @NonNull ConstraintLayout permissionLayout,
      @NonNull ConstraintLayout rootSnlHardDenyPermissions, @NonNull AppCompatTextView tvNumber1,
      @NonNull AppCompatTextView tvNumber2, @NonNull AppCompatTextView tvNumber3,
      @NonNull AppCompatTextView tvNumber4, @NonNull AppCompatTextView tvNumber5,
      @NonNull AppCompatTextView tvPermissionInfo, @NonNull AppCompatTextView tvPermissionTitle,
      @NonNull AppCompatTextView tvStep1, @NonNull AppCompatTextView tvStep2,
      @NonNull AppCompatTextView tvStep3, @NonNull AppCompatTextView tvStep4,
      @NonNull AppCompatTextView tvStep5) {
    this.rootView = rootView;
    this.barrierBtnCta = barrierBtnCta;
    this.btAccessNotNow = btAccessNotNow;
    this.btGoToSettings = btGoToSettings;
    this.clSettingsSteps = clSettingsSteps;
    this.iconGuideline = iconGuideline;
    this.ivPermissionImage = ivPermissionImage;
    this.permissionLayout = permissionLayout;
    this.rootSnlHardDenyPermissions = rootSnlHardDenyPermissions;
    this.tvNumber1 = tvNumber1;
    this.tvNumber2 = tvNumber2;
    this.tvNumber3 = tvNumber3;
    this.tvNumber4 = tvNumber4;
    this.tvNumber5 = tvNumber5;
    this.tvPermissionInfo = tvPermissionInfo;
    this.tvPermissionTitle = tvPermissionTitle;
    this.tvStep1 = tvStep1;
    this.tvStep2 = tvStep2;
    this.tvStep3 = tvStep3;
    this.tvStep4 = tvStep4;
    this.tvStep5 = tvStep5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSnlPermissionsHardDenyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSnlPermissionsHardDenyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the returned view as the layout's root even when attaching. With
    // true the inflater would return parent, and bind would receive the parent instead.
    View root = inflater.inflate(R.layout.dialog_snl_permissions_hard_deny, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSnlPermissionsHardDenyBinding bind(@NonNull View rootView) {
    // Tracks the ID under lookup so the throw can name whichever view is missing. Lookups stop at
    // the first failure, so later missing views go unreported until that one exists.
    int id;
    // Any null lookup breaks out of this block, and reaching the return inside it means all
    // nineteen views were found.
    missingId: {
      id = R.id.barrier_btn_cta;
      // findChildViewById searches the root's children and their descendants, never the root
      // itself. Each cast throws ClassCastException if the layout uses another view type for that
      // ID.
      Barrier barrierBtnCta = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrierBtnCta == null) {
        break missingId;
      }

      id = R.id.btAccessNotNow;
      Button btAccessNotNow = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btAccessNotNow == null) {
        break missingId;
      }

      id = R.id.btGoToSettings;
      Button btGoToSettings = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btGoToSettings == null) {
        break missingId;
      }

      id = R.id.clSettingsSteps;
      ConstraintLayout clSettingsSteps = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clSettingsSteps == null) {
        break missingId;
      }

      id = R.id.icon_guideline;
      Guideline iconGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (iconGuideline == null) {
        break missingId;
      }

      id = R.id.ivPermissionImage;
      AppCompatImageView ivPermissionImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPermissionImage == null) {
        break missingId;
      }

      id = R.id.permission_layout;
      ConstraintLayout permissionLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (permissionLayout == null) {
        break missingId;
      }

      // The root needs no lookup and is cast directly. This cast and the one in the return throw
      // if the layout's root is not a ConstraintLayout.
      ConstraintLayout rootSnlHardDenyPermissions = (ConstraintLayout) rootView;

      id = R.id.tvNumber1;
      AppCompatTextView tvNumber1 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNumber1 == null) {
        break missingId;
      }

      id = R.id.tvNumber2;
      AppCompatTextView tvNumber2 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNumber2 == null) {
        break missingId;
      }

      id = R.id.tvNumber3;
      AppCompatTextView tvNumber3 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNumber3 == null) {
        break missingId;
      }

      id = R.id.tvNumber4;
      AppCompatTextView tvNumber4 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNumber4 == null) {
        break missingId;
      }

      id = R.id.tvNumber5;
      AppCompatTextView tvNumber5 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNumber5 == null) {
        break missingId;
      }

      id = R.id.tvPermissionInfo;
      AppCompatTextView tvPermissionInfo = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionInfo == null) {
        break missingId;
      }

      id = R.id.tvPermissionTitle;
      AppCompatTextView tvPermissionTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionTitle == null) {
        break missingId;
      }

      id = R.id.tvStep1;
      AppCompatTextView tvStep1 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStep1 == null) {
        break missingId;
      }

      id = R.id.tvStep2;
      AppCompatTextView tvStep2 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStep2 == null) {
        break missingId;
      }

      id = R.id.tvStep3;
      AppCompatTextView tvStep3 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStep3 == null) {
        break missingId;
      }

      id = R.id.tvStep4;
      AppCompatTextView tvStep4 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStep4 == null) {
        break missingId;
      }

      id = R.id.tvStep5;
      AppCompatTextView tvStep5 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvStep5 == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as rootSnlHardDenyPermissions, and the other
      // arguments follow the constructor's parameter order.
      return new DialogSnlPermissionsHardDenyBinding((ConstraintLayout) rootView, barrierBtnCta,
          btAccessNotNow, btGoToSettings, clSettingsSteps, iconGuideline, ivPermissionImage,
          permissionLayout, rootSnlHardDenyPermissions, tvNumber1, tvNumber2, tvNumber3, tvNumber4,
          tvNumber5, tvPermissionInfo, tvPermissionTitle, tvStep1, tvStep2, tvStep3, tvStep4,
          tvStep5);
    }
    // Example: if tvStep3 is absent, tvStep1 and tvStep2 were found, id holds R.id.tvStep3 at the
    // break, and the message ends with its full resource name in package:id/tvStep3 form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
