/*
 * Binds the views of the dialog_snl_rationale_permission layout to typed final fields. inflate
 * creates the tree, and bind finds the six required children by ID. bind constructs the binding
 * only when all six exist; otherwise it throws, naming the first missing one. Unlike the poker
 * rationale binding above, it has no closeBtn field, so its layout needs no close_btn ID.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.bralanor.coregame.R;

import androidx.viewbinding.ViewBindings;

public final class DialogSnlRationalePermissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btContinuePermissons;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatImageView ivPermissionImage;

  @NonNull
  public final ConstraintLayout permissionLayout;

  /**
   * bind sets this by a cast of the root view, not by a lookup, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout rootSnlPermissions;

  @NonNull
  public final AppCompatTextView tvPermissionInfo;

  @NonNull
  public final AppCompatTextView tvPermissionTitle;

  private DialogSnlRationalePermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btContinuePermissons, @NonNull Guideline guideline,
      @NonNull AppCompatImageView ivPermissionImage, @NonNull ConstraintLayout permissionLayout,
      @NonNull ConstraintLayout rootSnlPermissions, @NonNull AppCompatTextView tvPermissionInfo,
      @NonNull AppCompatTextView tvPermissionTitle) {
    this.rootView = rootView;
    this.btContinuePermissons = btContinuePermissons;
    this.guideline = guideline;
    this.ivPermissionImage = ivPermissionImage;
    this.permissionLayout = permissionLayout;
    this.rootSnlPermissions = rootSnlPermissions;
    this.tvPermissionInfo = tvPermissionInfo;
    this.tvPermissionTitle = tvPermissionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSnlRationalePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSnlRationalePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root rather than parent. If parent is
    // given, it only provides layout params, and the next step does any attaching.
    View root = inflater.inflate(R.layout.dialog_snl_rationale_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSnlRationalePermissionBinding bind(@NonNull View rootView) {
    // Holds the last ID attempted. When a lookup fails it is the ID of the missing view, which is
    // used to build the error message below.
    int id;
    // Reaching the return requires every lookup to succeed, and any null jumps past it to the
    // throw.
    missingId: {
      id = R.id.btContinuePermissons;
      // The search covers the root's descendants only, and the cast throws ClassCastException if
      // this ID belongs to a view of another type.
      Button btContinuePermissons = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btContinuePermissons == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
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

      // Cast rather than looked up, it throws if the layout's root is not a ConstraintLayout.
      ConstraintLayout rootSnlPermissions = (ConstraintLayout) rootView;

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

      return new DialogSnlRationalePermissionBinding((ConstraintLayout) rootView,
          btContinuePermissons, guideline, ivPermissionImage, permissionLayout, rootSnlPermissions,
          tvPermissionInfo, tvPermissionTitle);
    }
    // Example: with guideline missing, the lookups stop there, id is R.id.guideline, and the
    // NullPointerException message ends with that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
