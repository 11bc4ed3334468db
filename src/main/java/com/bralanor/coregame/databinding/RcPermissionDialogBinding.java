/*
 * Holds direct, typed references to the views of the rc_permission_dialog layout, so callers use
 * fields instead of repeated lookups. Callers either use an inflate overload, which builds the
 * layout and passes its root to bind, or call bind on a root they already have. bind finds each
 * required child by ID, stops at the first absent one and throws, and otherwise hands all views to
 * the private constructor. An instance therefore exists only when every field points at a real
 * view, and because every field is final, it stays tied to that one view tree.
 */
package com.bralanor.coregame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.bralanor.coregame.R;

import androidx.viewbinding.ViewBindings;

/**
 * Exposes the ConstraintLayout root through getRoot and each named child as a public final field;
 * nothing here changes which views the fields refer to after construction.
 */
public final class RcPermissionDialogBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; getRoot returns it, and it is the top of
   * the tree that all the other fields belong to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView LocationGrpTv1;

  @NonNull
  public final TextView LocationGrpTv2;

  @NonNull
  public final TextView appsTv;

  @NonNull
  public final Button btnGotItPermission;

  @NonNull
  public final TextView customerSupprtTv;

  @NonNull
  public final TextView goToTv;

  /**
   * Guidelines are ConstraintLayout helpers that other views are positioned against; they are kept
   * as fields so their position can be changed from code like any other child.
   */
  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guidelineVertical;

  /**
   * A ConstraintLayout Group, like phoneGroup and storageGroup; setting a Group's visibility
   * applies to every view it references, so one call shows or hides a whole set of views.
   */
  @NonNull
  public final Group locationGroup;

  @NonNull
  public final TextView openTv;

  @NonNull
  public final TextView permissionMsgTv;

  @NonNull
  public final TextView permissionTv;

  @NonNull
  public final TextView permissionsTv;

  @NonNull
  public final Group phoneGroup;

  @NonNull
  public final TextView phoneGrpTv1;

  @NonNull
  public final TextView phoneGrpTv2;

  @NonNull
  public final TextView rcTv;

  @NonNull
  public final ImageView roundedUserImage;

  @NonNull
  public final TextView selectTv;

  @NonNull
  public final TextView setTv;

  @NonNull
  public final TextView settingsTv;

  @NonNull
  public final Group storageGroup;

  @NonNull
  public final TextView storageGrpTv1;

  @NonNull
  public final TextView storageGrpTv2;

  @NonNull
  public final TextView tapOnTv;

  /**
   * Typed only as View, so callers get only View methods on it without a cast.
   */
  @NonNull
  public final View viewInstructions;

  private RcPermissionDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView LocationGrpTv1,
      @NonNull TextView LocationGrpTv2, @NonNull TextView appsTv, @NonNull Button btnGotItPermission,
      @NonNull TextView customerSupprtTv, @NonNull TextView goToTv, @NonNull Guideline guideline2,
      @NonNull Guideline guidelineVertical, @NonNull Group locationGroup, @NonNull TextView openTv,
      @NonNull TextView permissionMsgTv, @NonNull TextView permissionTv, @NonNull TextView permissionsTv,
      @NonNull Group phoneGroup, @NonNull TextView phoneGrpTv1, @NonNull TextView phoneGrpTv2, @NonNull TextView rcTv,
      @NonNull ImageView roundedUserImage, @NonNull TextView selectTv, @NonNull TextView setTv,
      @NonNull TextView settingsTv, @NonNull Group storageGroup, @NonNull TextView storageGrpTv1,
      @NonNull TextView storageGrpTv2, @NonNull TextView tapOnTv, @NonNull View viewInstructions) {
    this.rootView = rootView;
    this.LocationGrpTv1 = LocationGrpTv1;
    this.LocationGrpTv2 = LocationGrpTv2;
    this.appsTv = appsTv;
    this.btnGotItPermission = btnGotItPermission;
    this.customerSupprtTv = customerSupprtTv;
    this.goToTv = goToTv;
    this.guideline2 = guideline2;
    this.guidelineVertical = guidelineVertical;
    this.locationGroup = locationGroup;
    this.openTv = openTv;
    this.permissionMsgTv = permissionMsgTv;
    this.permissionTv = permissionTv;
    this.permissionsTv = permissionsTv;
    this.phoneGroup = phoneGroup;
    this.phoneGrpTv1 = phoneGrpTv1;
    this.phoneGrpTv2 = phoneGrpTv2;
    this.rcTv = rcTv;
    this.roundedUserImage = roundedUserImage;
    this.selectTv = selectTv;
    this.setTv = setTv;
    this.settingsTv = settingsTv;
    this.storageGroup = storageGroup;
    this.storageGrpTv1 = storageGrpTv1;
    this.storageGrpTv2 = storageGrpTv2;
    this.tapOnTv = tapOnTv;
    this.viewInstructions = viewInstructions;
  }

  /**
   * Returns the same root instance on every call, the one whose children the fields were looked up
   * from.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach; with a null parent the inflater has no container to
   * build layout parameters for the root from its own layout attributes.
   */
  @NonNull
  public static RcPermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it in one step; when attachToParent is true, parent must be
   * non-null because addView is called on it.
   */
  @NonNull
  public static RcPermissionDialogBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false as attachToRoot makes inflate return the layout's own root rather than parent,
    // while parent can still supply layout parameters; attaching is done separately below so bind
    // always receives the layout root.
    View root = inflater.inflate(R.layout.rc_permission_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Throws if the inflated layout lacks any of the required IDs.
    return bind(root);
  }

  @NonNull
  public static RcPermissionDialogBinding bind(@NonNull View rootView) {
    // Looks up each required view in order; the first missing one is named in the exception.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the constructor call and
    // landing on the error code; because id is set just before each lookup, after a break it holds
    // the ID of the view that was missing.
    missingId: {
      id = R.id.LocationGrp_tv1;
      // If a view exists under this ID but is not a TextView, this assignment throws
      // ClassCastException instead of the missing-view error, since the lookup's result type is
      // taken from the variable it is assigned to.
      TextView LocationGrpTv1 = ViewBindings.findChildViewById(rootView, R.id.LocationGrp_tv1);
      if (LocationGrpTv1 == null) {
        break missingId;
      }

      id = R.id.LocationGrp_tv2;
      TextView LocationGrpTv2 = ViewBindings.findChildViewById(rootView, R.id.LocationGrp_tv2);
      if (LocationGrpTv2 == null) {
        break missingId;
      }

      id = R.id.apps_tv;
      TextView appsTv = ViewBindings.findChildViewById(rootView, R.id.apps_tv);
      if (appsTv == null) {
        break missingId;
      }

      id = R.id.btn_got_it_permission;
      Button btnGotItPermission = ViewBindings.findChildViewById(rootView, R.id.btn_got_it_permission);
      if (btnGotItPermission == null) {
        break missingId;
      }

      id = R.id.customer_supprt_tv;
      TextView customerSupprtTv = ViewBindings.findChildViewById(rootView, R.id.customer_supprt_tv);
      if (customerSupprtTv == null) {
        break missingId;
      }

      id = R.id.go_to_tv;
      TextView goToTv = ViewBindings.findChildViewById(rootView, R.id.go_to_tv);
      if (goToTv == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, R.id.guideline2);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline_vertical;
      Guideline guidelineVertical = ViewBindings.findChildViewById(rootView, R.id.guideline_vertical);
      if (guidelineVertical == null) {
        break missingId;
      }

      id = R.id.location_group;
      Group locationGroup = ViewBindings.findChildViewById(rootView, R.id.location_group);
      if (locationGroup == null) {
        break missingId;
      }

      id = R.id.open_tv;
      TextView openTv = ViewBindings.findChildViewById(rootView, R.id.open_tv);
      if (openTv == null) {
        break missingId;
      }

      id = R.id.permission_msg_tv;
      TextView permissionMsgTv = ViewBindings.findChildViewById(rootView, R.id.permission_msg_tv);
      if (permissionMsgTv == null) {
        break missingId;
      }

      id = R.id.permission_tv;
      TextView permissionTv = ViewBindings.findChildViewById(rootView, R.id.permission_tv);
      if (permissionTv == null) {
        break missingId;
      }

      id = R.id.permissions_tv;
      TextView permissionsTv = ViewBindings.findChildViewById(rootView, R.id.permissions_tv);
      if (permissionsTv == null) {
        break missingId;
      }

      id = R.id.phone_group;
      Group phoneGroup = ViewBindings.findChildViewById(rootView, R.id.phone_group);
      if (phoneGroup == null) {
        break missingId;
      }

      id = R.id.phoneGrp_tv1;
      TextView phoneGrpTv1 = ViewBindings.findChildViewById(rootView, R.id.phoneGrp_tv1);
      if (phoneGrpTv1 == null) {
        break missingId;
      }

      id = R.id.phoneGrp_tv2;
      TextView phoneGrpTv2 = ViewBindings.findChildViewById(rootView, R.id.phoneGrp_tv2);
      if (phoneGrpTv2 == null) {
        break missingId;
      }

      id = R.id.rc_tv;
      TextView rcTv = ViewBindings.findChildViewById(rootView, R.id.rc_tv);
      if (rcTv == null) {
        break missingId;
      }

      id = R.id.rounded_user_image;
      ImageView roundedUserImage = ViewBindings.findChildViewById(rootView, R.id.rounded_user_image);
      if (roundedUserImage == null) {
        break missingId;
      }

      id = R.id.select_tv;
      TextView selectTv = ViewBindings.findChildViewById(rootView, R.id.select_tv);
      if (selectTv == null) {
        break missingId;
      }

      id = R.id.set_tv;
      TextView setTv = ViewBindings.findChildViewById(rootView, R.id.set_tv);
      if (setTv == null) {
        break missingId;
      }

      id = R.id.settings_tv;
      TextView settingsTv = ViewBindings.findChildViewById(rootView, R.id.settings_tv);
      if (settingsTv == null) {
        break missingId;
      }

      id = R.id.storage_group;
      Group storageGroup = ViewBindings.findChildViewById(rootView, R.id.storage_group);
      if (storageGroup == null) {
        break missingId;
      }

      id = R.id.storageGrp_tv1;
      TextView storageGrpTv1 = ViewBindings.findChildViewById(rootView, R.id.storageGrp_tv1);
      if (storageGrpTv1 == null) {
        break missingId;
      }

      id = R.id.storageGrp_tv2;
      TextView storageGrpTv2 = ViewBindings.findChildViewById(rootView, R.id.storageGrp_tv2);
      if (storageGrpTv2 == null) {
        break missingId;
      }

      id = R.id.tap_on_tv;
      TextView tapOnTv = ViewBindings.findChildViewById(rootView, R.id.tap_on_tv);
      if (tapOnTv == null) {
        break missingId;
      }

      id = R.id.view_instructions;
      View viewInstructions = ViewBindings.findChildViewById(rootView, R.id.view_instructions);
      if (viewInstructions == null) {
        break missingId;
      }

      // Reached only when all twenty-six lookups succeeded; the cast throws ClassCastException if
      // bind was given a root that is not a ConstraintLayout.
      return new RcPermissionDialogBinding((ConstraintLayout) rootView, LocationGrpTv1, LocationGrpTv2, appsTv,
          btnGotItPermission, customerSupprtTv, goToTv, guideline2, guidelineVertical, locationGroup, openTv,
          permissionMsgTv, permissionTv, permissionsTv, phoneGroup, phoneGrpTv1, phoneGrpTv2, rcTv, roundedUserImage,
          selectTv, setTv, settingsTv, storageGroup, storageGrpTv1, storageGrpTv2, tapOnTv, viewInstructions);
    }
    // Converts the numeric ID into its full resource name; for example, if the apps_tv lookup
    // failed, this gives com.bralanor.coregame:id/apps_tv.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception message carries that readable name, so the absent view can be matched to an
    // entry in the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
