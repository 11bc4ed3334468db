/*
 * Gives typed access to the views of the dialog_poker_rationale_permission layout. Both inflate
 * overloads build the view tree and pass it to bind. bind looks up each required child by ID and
 * hands them all to the private constructor, so every instance holds all its views non-null. bind
 * also accepts a tree inflated elsewhere, and it throws on the first required ID it cannot find.
 * getRoot and the rootSnlPermissions field return the same root object.
 */
package com.bralanor.coregame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.bralanor.coregame.R;

import androidx.viewbinding.ViewBindings;

public final class DialogPokerRationalePermissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btContinuePermissons;

  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatImageView ivPermissionImage;

  @NonNull
  public final ConstraintLayout permissionLayout;

  /**
   * bind fills this by casting the root itself rather than by an ID lookup, so it is always the
   * object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout rootSnlPermissions;

  @NonNull
  public final AppCompatTextView tvPermissionInfo;

  @NonNull
  public final AppCompatTextView tvPermissionTitle;

  private DialogPokerRationalePermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btContinuePermissons, @NonNull ImageView closeBtn,
      @NonNull Guideline guideline, @NonNull AppCompatImageView ivPermissionImage,
      @NonNull ConstraintLayout permissionLayout, @NonNull ConstraintLayout rootSnlPermissions,
      @NonNull AppCompatTextView tvPermissionInfo, @NonNull AppCompatTextView tvPermissionTitle) {
    this.rootView = rootView;
    this.btContinuePermissons = btContinuePermissons;
    this.closeBtn = closeBtn;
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
  public static DialogPokerRationalePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPokerRationalePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attachToParent is true. Here parent only
    // supplies layout params, and attaching separately keeps root as the layout's own root instead
    // of the parent.
    View root = inflater.inflate(R.layout.dialog_poker_rationale_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPokerRationalePermissionBinding bind(@NonNull View rootView) {
    // After a failed lookup, id still holds that view's ID, which the throw below turns into a
    // name. The message therefore reports the first missing view in the order checked here.
    int id;
    missingId: {
      id = R.id.btContinuePermissons;
      // findChildViewById searches below the root, not the root itself, and the cast throws
      // ClassCastException if the layout declares another view type under this ID.
      Button btContinuePermissons = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btContinuePermissons == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageView closeBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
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

      // The root needs no lookup, but this cast fails if the layout's root is not a
      // ConstraintLayout.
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

      return new DialogPokerRationalePermissionBinding((ConstraintLayout) rootView,
          btContinuePermissons, closeBtn, guideline, ivPermissionImage, permissionLayout,
          rootSnlPermissions, tvPermissionInfo, tvPermissionTitle);
    }
    // Example: with close_btn absent, id is R.id.close_btn at the break, so the message ends with
    // its full resource name in package:id/close_btn form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
