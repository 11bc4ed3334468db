/*
 * Binds the children of the rc_runtime_permission_settings_portrait_dialog layout to typed, final
 * fields so callers reach them without repeated lookups. inflate inflates that layout and hands
 * its root to bind, and bind can also be called on a root inflated elsewhere. bind resolves every
 * required child by id in a fixed order and throws, naming the first one absent, so an instance
 * exists only when all fields are set. The button, step, number and header field names match
 * RcRuntimePermissionSettingsDialogBinding, while the guideline and extra view fields differ
 * between the two.
 */
package com.bralanor.coregame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.bralanor.coregame.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances are created only inside bind, through the private constructor.
 */
public final class RcRuntimePermissionSettingsPortraitDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button accessGoToSettingsBtn;

  @NonNull
  public final Button accessNotNowBtn;

  @NonNull
  public final TextView accessStep1;

  @NonNull
  public final TextView accessStep2;

  @NonNull
  public final TextView accessStep3;

  @NonNull
  public final TextView accessStep4;

  @NonNull
  public final TextView accessStep5;

  @NonNull
  public final TextView accessStepsHeader;

  @NonNull
  public final ImageView accessToggleImage;

  @NonNull
  public final Barrier barrierBtnCta;

  /**
   * centerView and dotBgImv are typed as plain View, so bind accepts whatever view class carries
   * those ids without a cast.
   */
  @NonNull
  public final View centerView;

  @NonNull
  public final View dotBgImv;

  /**
   * A ConstraintLayout Guideline, which is a positioning helper with no drawn content.
   */
  @NonNull
  public final Guideline iconGuideline;

  @NonNull
  public final ImageView ivPermission;

  @NonNull
  public final ImageView num1;

  @NonNull
  public final ImageView num2;

  @NonNull
  public final ImageView num3;

  @NonNull
  public final ImageView num4;

  @NonNull
  public final ImageView num5;

  @NonNull
  public final ConstraintLayout permissionLayout;

  /**
   * Filled by bind with the root itself instead of a child lookup.
   */
  @NonNull
  public final RelativeLayout rlRationaleParent;

  /**
   * Only stores references; the non-null guarantee comes from bind checking each one before
   * calling here.
   */
  private RcRuntimePermissionSettingsPortraitDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull Button accessGoToSettingsBtn, @NonNull Button accessNotNowBtn,
      @NonNull TextView accessStep1, @NonNull TextView accessStep2, @NonNull TextView accessStep3,
      @NonNull TextView accessStep4, @NonNull TextView accessStep5,
      @NonNull TextView accessStepsHeader, @NonNull ImageView accessToggleImage,
      @NonNull Barrier barrierBtnCta, @NonNull View centerView, @NonNull View dotBgImv,
      @NonNull Guideline iconGuideline, @NonNull ImageView ivPermission, @NonNull ImageView num1,
      @NonNull ImageView num2, @NonNull ImageView num3, @NonNull ImageView num4,
      @NonNull ImageView num5, @NonNull ConstraintLayout permissionLayout,
      @NonNull RelativeLayout rlRationaleParent) {
    this.rootView = rootView;
    this.accessGoToSettingsBtn = accessGoToSettingsBtn;
    this.accessNotNowBtn = accessNotNowBtn;
    this.accessStep1 = accessStep1;
    this.accessStep2 = accessStep2;
    this.accessStep3 = accessStep3;
    this.accessStep4 = accessStep4;
    this.accessStep5 = accessStep5;
    this.accessStepsHeader = accessStepsHeader;
    this.accessToggleImage = accessToggleImage;
    this.barrierBtnCta = barrierBtnCta;
    this.centerView = centerView;
    this.dotBgImv = dotBgImv;
    this.iconGuideline = iconGuideline;
    this.ivPermission = ivPermission;
    this.num1 = num1;
    this.num2 = num2;
    this.num3 = num3;
    this.num4 = num4;
    this.num5 = num5;
    this.permissionLayout = permissionLayout;
    this.rlRationaleParent = rlRationaleParent;
  }

  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same instance bind received, cast to RelativeLayout.
    return rootView;
  }

  @NonNull
  public static RcRuntimePermissionSettingsPortraitDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attach, so the root's XML layout_
    // attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RcRuntimePermissionSettingsPortraitDialogBinding inflate(
      @NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns this layout's root, which bind needs,
    // rather than parent.
    View root = inflater.inflate(R.layout.rc_runtime_permission_settings_portrait_dialog, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so a bind failure leaves the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static RcRuntimePermissionSettingsPortraitDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // Each failed check breaks out of this block to the throw below, and id is updated before each
    // lookup so it names the view that failed. Example: with dot_bg_imv absent, the eleven lookups
    // before it succeed, id equals R.id.dot_bg_imv, and the exception message carries its resource
    // name.
    missingId: {
      id = R.id.access_go_to_settings_btn;
      Button accessGoToSettingsBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (accessGoToSettingsBtn == null) {
        break missingId;
      }

      id = R.id.access_not_now_btn;
      Button accessNotNowBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (accessNotNowBtn == null) {
        break missingId;
      }

      id = R.id.access_step_1;
      TextView accessStep1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accessStep1 == null) {
        break missingId;
      }

      id = R.id.access_step_2;
      TextView accessStep2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accessStep2 == null) {
        break missingId;
      }

      id = R.id.access_step_3;
      TextView accessStep3 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accessStep3 == null) {
        break missingId;
      }

      id = R.id.access_step_4;
      TextView accessStep4 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accessStep4 == null) {
        break missingId;
      }

      id = R.id.access_step_5;
      TextView accessStep5 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accessStep5 == null) {
        break missingId;
      }

      id = R.id.access_steps_header;
      TextView accessStepsHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accessStepsHeader == null) {
        break missingId;
      }

      id = R.id.access_toggle_image;
      ImageView accessToggleImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (accessToggleImage == null) {
        break missingId;
      }

      id = R.id.barrier_btn_cta;
      // A view found under barrier_btn_cta that is not a Barrier throws ClassCastException here
      // instead of reaching the missing-view path.
      Barrier barrierBtnCta = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrierBtnCta == null) {
        break missingId;
      }

      id = R.id.centerView;
      View centerView = ViewBindings.findChildViewById(rootView, id);
      if (centerView == null) {
        break missingId;
      }

      id = R.id.dot_bg_imv;
      View dotBgImv = ViewBindings.findChildViewById(rootView, id);
      if (dotBgImv == null) {
        break missingId;
      }

      id = R.id.icon_guideline;
      Guideline iconGuideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (iconGuideline == null) {
        break missingId;
      }

      id = R.id.iv_permission;
      ImageView ivPermission = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPermission == null) {
        break missingId;
      }

      id = R.id.num_1;
      ImageView num1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (num1 == null) {
        break missingId;
      }

      id = R.id.num_2;
      ImageView num2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (num2 == null) {
        break missingId;
      }

      id = R.id.num_3;
      ImageView num3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (num3 == null) {
        break missingId;
      }

      id = R.id.num_4;
      ImageView num4 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (num4 == null) {
        break missingId;
      }

      id = R.id.num_5;
      ImageView num5 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (num5 == null) {
        break missingId;
      }

      id = R.id.permission_layout;
      ConstraintLayout permissionLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (permissionLayout == null) {
        break missingId;
      }

      // Taken from the root by a direct cast without a null check; a root that is not a
      // RelativeLayout throws ClassCastException.
      RelativeLayout rlRationaleParent = (RelativeLayout) rootView;

      // Reached only after all twenty lookups return non-null; the root is passed both as rootView
      // and as rlRationaleParent.
      return new RcRuntimePermissionSettingsPortraitDialogBinding((RelativeLayout) rootView,
          accessGoToSettingsBtn, accessNotNowBtn, accessStep1, accessStep2, accessStep3, accessStep4,
          accessStep5, accessStepsHeader, accessToggleImage, barrierBtnCta, centerView, dotBgImv,
          iconGuideline, ivPermission, num1, num2, num3, num4, num5, permissionLayout,
          rlRationaleParent);
    }
    // Resolves the failing numeric id to its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown unchecked, so a layout edited to drop a required id fails at the first bind rather
    // than leaving a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
