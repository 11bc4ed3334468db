/*
 * Binds the rc_runtime_permission_dialog layout, whose root is a RelativeLayout, to typed fields.
 * inflate builds the layout and passes its root to bind. bind looks up five children by ID, throws
 * naming the first absent one, and otherwise builds the object through the private constructor. As
 * in the rationale dialog binding, rlRationaleParent and rootView hold the same root object.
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
import androidx.viewbinding.ViewBinding;

import com.bralanor.coregame.R;

import androidx.viewbinding.ViewBindings;

public final class RcRuntimePermissionDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView accessNeededInfo;

  @NonNull
  public final TextView accessNeededTxt;

  @NonNull
  public final ImageView ivPermission;

  @NonNull
  public final Button okContinueBtn;

  /**
   * A RelativeLayout here, whereas the portrait rationale binding types its permission_layout view
   * as a ConstraintLayout.
   */
  @NonNull
  public final RelativeLayout permissionLayout;

  /**
   * The same object as rootView; it is taken from the root in bind, not looked up.
   */
  @NonNull
  public final RelativeLayout rlRationaleParent;

  private RcRuntimePermissionDialogBinding(@NonNull RelativeLayout rootView, @NonNull TextView accessNeededInfo,
      @NonNull TextView accessNeededTxt, @NonNull ImageView ivPermission, @NonNull Button okContinueBtn,
      @NonNull RelativeLayout permissionLayout, @NonNull RelativeLayout rlRationaleParent) {
    this.rootView = rootView;
    this.accessNeededInfo = accessNeededInfo;
    this.accessNeededTxt = accessNeededTxt;
    this.ivPermission = ivPermission;
    this.okContinueBtn = okContinueBtn;
    this.permissionLayout = permissionLayout;
    this.rlRationaleParent = rlRationaleParent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RcRuntimePermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RcRuntimePermissionDialogBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root; the separate addView below
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.rc_runtime_permission_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RcRuntimePermissionDialogBinding bind(@NonNull View rootView) {
    // Looks up each required view in order; the first missing one is named in the exception.
    int id;
    // Any null lookup breaks to the code after this block, where id names the view that was not
    // found.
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

      id = R.id.permission_layout;
      RelativeLayout permissionLayout = ViewBindings.findChildViewById(rootView, R.id.permission_layout);
      if (permissionLayout == null) {
        break missingId;
      }

      // The root itself fills this field, so it never fails as missing; a non-RelativeLayout root
      // throws ClassCastException here.
      RelativeLayout rlRationaleParent = (RelativeLayout) rootView;

      return new RcRuntimePermissionDialogBinding((RelativeLayout) rootView, accessNeededInfo, accessNeededTxt,
          ivPermission, okContinueBtn, permissionLayout, rlRationaleParent);
    }
    // Turns the ID into a readable name, e.g. com.bralanor.coregame:id/ok_continue_btn if that
    // button was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
