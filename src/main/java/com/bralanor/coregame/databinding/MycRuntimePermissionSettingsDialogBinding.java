/*
 * Binds the views of the runtime permission settings dialog layout, rooted in a RelativeLayout, to
 * typed fields. inflate builds the view tree and hands its root to bind. bind resolves sixteen
 * children by id in a fixed order, stops at the first one it cannot find and reports it by
 * resource name, and otherwise constructs an instance holding all the references. Two of the
 * children are kept as plain View, so their concrete class in the layout is not constrained. As in
 * the sibling bindings, every field is final and set once, so an instance never changes which
 * views it points to.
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
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.bralanor.coregame.R;

import androidx.viewbinding.ViewBindings;

public final class MycRuntimePermissionSettingsDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView accessDeniedTxt;

  @NonNull
  public final Button accessGoToSettingsBtn;

  @NonNull
  public final Button accessNotNowBtn;

  /**
   * accessStep1 to accessStep5 are five independent lookups. Removing any one step view from the
   * layout makes bind fail, so the number of step views is fixed by this class.
   */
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
   * Typed as plain View, so the layout may use any view class for this id. Callers that need more
   * than View methods must cast it themselves.
   */
  @NonNull
  public final View dividerIconView;

  /**
   * In MycPermissionDialogBinding a field with this name is an ImageView, but here it is a plain
   * View, so code written against one binding cannot assume the other's type.
   */
  @NonNull
  public final View dotBgImv;

  @NonNull
  public final Guideline iconGuideline;

  @NonNull
  public final ImageView ivPermission;

  @NonNull
  public final ConstraintLayout permissionLayout;

  /**
   * Same object as rootView, assigned in bind without a lookup.
   */
  @NonNull
  public final RelativeLayout rlMycParent;

  /**
   * Called only from bind after all sixteen lookups succeeded, so no argument is null. Arguments
   * must follow the field order used in that call.
   */
  private MycRuntimePermissionSettingsDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView accessDeniedTxt, @NonNull Button accessGoToSettingsBtn,
      @NonNull Button accessNotNowBtn, @NonNull TextView accessStep1, @NonNull TextView accessStep2,
      @NonNull TextView accessStep3, @NonNull TextView accessStep4, @NonNull TextView accessStep5,
      @NonNull TextView accessStepsHeader, @NonNull ImageView accessToggleImage,
      @NonNull Barrier barrierBtnCta, @NonNull View dividerIconView, @NonNull View dotBgImv,
      @NonNull Guideline iconGuideline, @NonNull ImageView ivPermission,
      @NonNull ConstraintLayout permissionLayout, @NonNull RelativeLayout rlMycParent) {
    this.rootView = rootView;
    this.accessDeniedTxt = accessDeniedTxt;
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
    this.dividerIconView = dividerIconView;
    this.dotBgImv = dotBgImv;
    this.iconGuideline = iconGuideline;
    this.ivPermission = ivPermission;
    this.permissionLayout = permissionLayout;
    this.rlMycParent = rlMycParent;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MycRuntimePermissionSettingsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated unattached and then added by hand, so bind always gets the layout root
   * and not the parent.
   */
  @NonNull
  public static MycRuntimePermissionSettingsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.myc_runtime_permission_settings_dialog, parent, false);
    // Requires a non-null parent when attachToParent is true, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order of the fields, and the first missing one ends the binding.
   */
  @NonNull
  public static MycRuntimePermissionSettingsDialogBinding bind(@NonNull android.view.View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break from anywhere inside this block lands on the error path below, with id set to the
    // failed lookup.
    missingId: {
      id = R.id.access_denied_txt;
      TextView accessDeniedTxt = (TextView) ViewBindings.findChildViewById(rootView, R.id.access_denied_txt);
      if (accessDeniedTxt == null) {
        break missingId;
      }

      id = R.id.access_go_to_settings_btn;
      Button accessGoToSettingsBtn = (Button) ViewBindings.findChildViewById(rootView, R.id.access_go_to_settings_btn);
      if (accessGoToSettingsBtn == null) {
        break missingId;
      }

      id = R.id.access_not_now_btn;
      Button accessNotNowBtn = (Button) ViewBindings.findChildViewById(rootView, R.id.access_not_now_btn);
      if (accessNotNowBtn == null) {
        break missingId;
      }

      id = R.id.access_step_1;
      TextView accessStep1 = (TextView) ViewBindings.findChildViewById(rootView, R.id.access_step_1);
      if (accessStep1 == null) {
        break missingId;
      }

      id = R.id.access_step_2;
      TextView accessStep2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.access_step_2);
      if (accessStep2 == null) {
        break missingId;
      }

      id = R.id.access_step_3;
      TextView accessStep3 = (TextView) ViewBindings.findChildViewById(rootView, R.id.access_step_3);
      if (accessStep3 == null) {
        break missingId;
      }

      id = R.id.access_step_4;
      TextView accessStep4 = (TextView) ViewBindings.findChildViewById(rootView, R.id.access_step_4);
      if (accessStep4 == null) {
        break missingId;
      }

      id = R.id.access_step_5;
      TextView accessStep5 = (TextView) ViewBindings.findChildViewById(rootView, R.id.access_step_5);
      if (accessStep5 == null) {
        break missingId;
      }

      id = R.id.access_steps_header;
      TextView accessStepsHeader = (TextView) ViewBindings.findChildViewById(rootView, R.id.access_steps_header);
      if (accessStepsHeader == null) {
        break missingId;
      }

      id = R.id.access_toggle_image;
      ImageView accessToggleImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.access_toggle_image);
      if (accessToggleImage == null) {
        break missingId;
      }

      id = R.id.barrier_btn_cta;
      Barrier barrierBtnCta = (Barrier) ViewBindings.findChildViewById(rootView, R.id.barrier_btn_cta);
      if (barrierBtnCta == null) {
        break missingId;
      }

      id = R.id.dividerIconView;
      // No cast on this lookup or the next, so they can fail only by returning null, never by
      // ClassCastException.
      View dividerIconView = ViewBindings.findChildViewById(rootView, R.id.dividerIconView);
      if (dividerIconView == null) {
        break missingId;
      }

      id = R.id.dot_bg_imv;
      View dotBgImv = ViewBindings.findChildViewById(rootView, R.id.dot_bg_imv);
      if (dotBgImv == null) {
        break missingId;
      }

      id = R.id.icon_guideline;
      Guideline iconGuideline = (Guideline) ViewBindings.findChildViewById(rootView, R.id.icon_guideline);
      if (iconGuideline == null) {
        break missingId;
      }

      id = R.id.iv_permission;
      ImageView ivPermission = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_permission);
      if (ivPermission == null) {
        break missingId;
      }

      id = R.id.permission_layout;
      ConstraintLayout permissionLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.permission_layout);
      if (permissionLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout, and the
      // constructor call repeats the same cast.
      RelativeLayout rlMycParent = (RelativeLayout) rootView;

      return new MycRuntimePermissionSettingsDialogBinding((RelativeLayout) rootView,
          accessDeniedTxt, accessGoToSettingsBtn, accessNotNowBtn, accessStep1, accessStep2,
          accessStep3, accessStep4, accessStep5, accessStepsHeader, accessToggleImage,
          barrierBtnCta, dividerIconView, dotBgImv, iconGuideline, ivPermission, permissionLayout,
          rlMycParent);
    }
    // For example, with every view present except access_step_4, the first six lookups succeed, id
    // is left at R.id.access_step_4, and the message ends with id/access_step_4.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a binding object never exists with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
