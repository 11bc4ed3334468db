/*
 * Binds the views of the permission rationale dialog layout, whose root is a RelativeLayout, to
 * typed fields. Callers go through an inflate overload or call bind on an existing root. bind
 * resolves eight children by id in a fixed order, then constructs the instance, or throws with the
 * resource name of the first id it could not find. The root is exposed twice, through getRoot and
 * through rlMycParent, which hold the same object.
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

import com.bralanor.coregame.R;

import androidx.viewbinding.ViewBindings;

public final class MycPermissionRationaleDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView accessNeededInfo;

  @NonNull
  public final TextView accessNeededTxt;

  @NonNull
  public final Button accessNotNowBtn;

  /**
   * A Barrier is a ConstraintLayout helper that places itself against the views it references. It
   * draws nothing but is still required by bind.
   */
  @NonNull
  public final Barrier barrierBtnCta;

  @NonNull
  public final ImageView ivPermission;

  /**
   * okContinueBtn and okContinueBtnRight are two separate views that must both exist in the
   * layout; bind binds both and does not choose between them.
   */
  @NonNull
  public final Button okContinueBtn;

  @NonNull
  public final Button okContinueBtnRight;

  /**
   * A nested ConstraintLayout found beneath the root, distinct from the RelativeLayout root
   * itself.
   */
  @NonNull
  public final ConstraintLayout permissionLayout;

  /**
   * Same object as rootView, because bind assigns the root to it directly instead of looking it
   * up.
   */
  @NonNull
  public final RelativeLayout rlMycParent;

  private MycPermissionRationaleDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView accessNeededInfo, @NonNull TextView accessNeededTxt,
      @NonNull Button accessNotNowBtn, @NonNull Barrier barrierBtnCta, @NonNull ImageView ivPermission,
      @NonNull Button okContinueBtn, @NonNull Button okContinueBtnRight,
      @NonNull ConstraintLayout permissionLayout, @NonNull RelativeLayout rlMycParent) {
    this.rootView = rootView;
    this.accessNeededInfo = accessNeededInfo;
    this.accessNeededTxt = accessNeededTxt;
    this.accessNotNowBtn = accessNotNowBtn;
    this.barrierBtnCta = barrierBtnCta;
    this.ivPermission = ivPermission;
    this.okContinueBtn = okContinueBtn;
    this.okContinueBtnRight = okContinueBtnRight;
    this.permissionLayout = permissionLayout;
    this.rlMycParent = rlMycParent;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MycPermissionRationaleDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * As in the other overload, the inflater never attaches the root. It is added afterwards only
   * when attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static MycPermissionRationaleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.myc_permission_rationale_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MycPermissionRationaleDialogBinding bind(@NonNull android.view.View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Any break below skips the constructor and goes to the error path, with id naming the lookup
    // that failed.
    missingId: {
      id = R.id.access_needed_info;
      TextView accessNeededInfo = (TextView) ViewBindings.findChildViewById(rootView, R.id.access_needed_info);
      if (accessNeededInfo == null) {
        break missingId;
      }

      id = R.id.access_needed_txt;
      TextView accessNeededTxt = (TextView) ViewBindings.findChildViewById(rootView, R.id.access_needed_txt);
      if (accessNeededTxt == null) {
        break missingId;
      }

      id = R.id.access_not_now_btn;
      Button accessNotNowBtn = (Button) ViewBindings.findChildViewById(rootView, R.id.access_not_now_btn);
      if (accessNotNowBtn == null) {
        break missingId;
      }

      id = R.id.barrier_btn_cta;
      Barrier barrierBtnCta = (Barrier) ViewBindings.findChildViewById(rootView, R.id.barrier_btn_cta);
      if (barrierBtnCta == null) {
        break missingId;
      }

      id = R.id.iv_permission;
      ImageView ivPermission = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_permission);
      if (ivPermission == null) {
        break missingId;
      }

      id = R.id.ok_continue_btn;
      Button okContinueBtn = (Button) ViewBindings.findChildViewById(rootView, R.id.ok_continue_btn);
      if (okContinueBtn == null) {
        break missingId;
      }

      id = R.id.ok_continue_btn_right;
      Button okContinueBtnRight = (Button) ViewBindings.findChildViewById(rootView, R.id.ok_continue_btn_right);
      if (okContinueBtnRight == null) {
        break missingId;
      }

      id = R.id.permission_layout;
      ConstraintLayout permissionLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.permission_layout);
      if (permissionLayout == null) {
        break missingId;
      }

      // No lookup or null check here. The cast throws ClassCastException if the root is not a
      // RelativeLayout.
      RelativeLayout rlMycParent = (RelativeLayout) rootView;

      return new MycPermissionRationaleDialogBinding((RelativeLayout) rootView, accessNeededInfo,
          accessNeededTxt, accessNotNowBtn, barrierBtnCta, ivPermission, okContinueBtn,
          okContinueBtnRight, permissionLayout, rlMycParent);
    }
    // For example, if ok_continue_btn_right were absent, the six earlier lookups succeed, id is
    // left at R.id.ok_continue_btn_right, and the message ends with id/ok_continue_btn_right.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
