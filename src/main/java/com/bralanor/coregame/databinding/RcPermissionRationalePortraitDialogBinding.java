/*
 * Binds the rc_permission_rationale_portrait_dialog layout, whose root is a RelativeLayout, to
 * typed fields. inflate builds the layout and forwards its root to bind. bind looks up eight
 * children by ID, throws on the first absent one, and otherwise passes them with the root to the
 * private constructor. The root is stored twice, as rootView and as rlRationaleParent, so those
 * two fields always refer to the same object.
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
import androidx.viewbinding.ViewBinding;

import com.bralanor.coregame.R;

import androidx.viewbinding.ViewBindings;

public final class RcPermissionRationalePortraitDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView accessNeededInfo;

  @NonNull
  public final TextView accessNeededTxt;

  @NonNull
  public final Button accessNotNowBtn;

  /**
   * A ConstraintLayout Barrier, which places itself at the edge of the views it references; it
   * draws nothing but is kept as a field so its settings can be changed from code.
   */
  @NonNull
  public final Barrier barrierBtnCta;

  @NonNull
  public final ImageView ivPermission;

  @NonNull
  public final Button okContinueBtn;

  @NonNull
  public final Button okContinueBtnRight;

  /**
   * Typed as ConstraintLayout here, while the binding for rc_runtime_permission_dialog types its
   * permission_layout view as a RelativeLayout, so code shared between the two must not assume one
   * type.
   */
  @NonNull
  public final ConstraintLayout permissionLayout;

  /**
   * Holds the same object as rootView; bind takes it from the root rather than looking it up.
   */
  @NonNull
  public final RelativeLayout rlRationaleParent;

  private RcPermissionRationalePortraitDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView accessNeededInfo, @NonNull TextView accessNeededTxt, @NonNull Button accessNotNowBtn,
      @NonNull Barrier barrierBtnCta, @NonNull ImageView ivPermission, @NonNull Button okContinueBtn,
      @NonNull Button okContinueBtnRight, @NonNull ConstraintLayout permissionLayout,
      @NonNull RelativeLayout rlRationaleParent) {
    this.rootView = rootView;
    this.accessNeededInfo = accessNeededInfo;
    this.accessNeededTxt = accessNeededTxt;
    this.accessNotNowBtn = accessNotNowBtn;
    this.barrierBtnCta = barrierBtnCta;
    this.ivPermission = ivPermission;
    this.okContinueBtn = okContinueBtn;
    this.okContinueBtnRight = okContinueBtnRight;
    this.permissionLayout = permissionLayout;
    this.rlRationaleParent = rlRationaleParent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RcPermissionRationalePortraitDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RcPermissionRationalePortraitDialogBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false so the layout's own root comes back, which bind needs, and
    // attaches it below only if asked.
    View root = inflater.inflate(R.layout.rc_permission_rationale_portrait_dialog, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RcPermissionRationalePortraitDialogBinding bind(@NonNull View rootView) {
    // Looks up each required view in order; the first missing one is named in the exception.
    int id;
    // A failed lookup breaks out of this block to the error code, with id still holding the ID of
    // the view that was not found.
    missingId: {
      id = R.id.access_needed_info;
      TextView accessNeededInfo = ViewBindings.findChildViewById(rootView, R.id.access_needed_info);
      if (accessNeededInfo == null) {
        break missingId;
      }

      id = R.id.access_needed_txt;
      TextView accessNeededTxt = ViewBindings.findChildViewById(rootView, R.id.access_needed_txt);
      if (accessNeededTxt == null) {
        break missingId;
      }

      id = R.id.access_not_now_btn;
      Button accessNotNowBtn = ViewBindings.findChildViewById(rootView, R.id.access_not_now_btn);
      if (accessNotNowBtn == null) {
        break missingId;
      }

      id = R.id.barrier_btn_cta;
      Barrier barrierBtnCta = ViewBindings.findChildViewById(rootView, R.id.barrier_btn_cta);
      if (barrierBtnCta == null) {
        break missingId;
      }

      id = R.id.iv_permission;
      ImageView ivPermission = ViewBindings.findChildViewById(rootView, R.id.iv_permission);
      if (ivPermission == null) {
        break missingId;
      }

      id = R.id.ok_continue_btn;
      Button okContinueBtn = ViewBindings.findChildViewById(rootView, R.id.ok_continue_btn);
      if (okContinueBtn == null) {
        break missingId;
      }

      id = R.id.ok_continue_btn_right;
      Button okContinueBtnRight = ViewBindings.findChildViewById(rootView, R.id.ok_continue_btn_right);
      if (okContinueBtnRight == null) {
        break missingId;
      }

      id = R.id.permission_layout;
      ConstraintLayout permissionLayout = ViewBindings.findChildViewById(rootView, R.id.permission_layout);
      if (permissionLayout == null) {
        break missingId;
      }

      // No lookup is done because this field is the root itself, so it can never be missing; the
      // cast throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout rlRationaleParent = (RelativeLayout) rootView;

      return new RcPermissionRationalePortraitDialogBinding((RelativeLayout) rootView, accessNeededInfo,
          accessNeededTxt, accessNotNowBtn, barrierBtnCta, ivPermission, okContinueBtn, okContinueBtnRight,
          permissionLayout, rlRationaleParent);
    }
    // Reached only after a break; for example, a missing barrier_btn_cta gives the name
    // com.bralanor.coregame:id/barrier_btn_cta in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
