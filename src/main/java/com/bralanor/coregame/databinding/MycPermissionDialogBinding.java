/*
 * Holds typed references to the views of the permission dialog layout so callers can reach them
 * without repeated id lookups. A caller either inflates the layout through one of the inflate
 * overloads, which always end in bind, or hands an already inflated root straight to bind. bind
 * resolves every required child by id and builds an instance only when all of them are present.
 * The first absent id aborts the whole binding with an exception that names it. Every field is a
 * final instance field set once in the constructor, and the class keeps no static state, so
 * separate bindings share nothing.
 */
package com.bralanor.coregame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;

import com.bralanor.coregame.R;

import androidx.viewbinding.ViewBindings;

public final class MycPermissionDialogBinding {
  /**
   * Root of the inflated layout. bind casts the given view to ConstraintLayout only after all
   * child lookups succeed, so a root of another type fails with ClassCastException at the very
   * end.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnGotItPermission;

  @NonNull
  public final TextView customerSupprtTv;

  @NonNull
  public final ImageView dotBgImv;

  @NonNull
  public final TextView gotoTv;

  @NonNull
  public final TextView grantPerTv;

  /**
   * A Guideline only positions other views and draws nothing, yet it is bound like any other view,
   * so removing it from the layout also makes bind fail.
   */
  @NonNull
  public final Guideline iconGuideline;

  /**
   * locationGroup, phoneGroup and storageGroup are ConstraintLayout Group helpers. Setting a
   * Group's visibility applies it to every view the group references, so visibility set directly
   * on a member view can be overridden by its group.
   */
  @NonNull
  public final Group locationGroup;

  @NonNull
  public final TextView manageAppTv;

  @NonNull
  public final TextView myCTv;

  @NonNull
  public final TextView openTv;

  @NonNull
  public final TextView perLocation;

  @NonNull
  public final TextView perPhone;

  @NonNull
  public final TextView perStorage;

  /**
   * The three perm*Switch fields are typed as TextView. A layout that uses a Switch for these ids
   * still binds, because Switch is a TextView subclass, but the field only exposes TextView
   * methods unless the caller casts it.
   */
  @NonNull
  public final TextView permLocationSwitch;

  @NonNull
  public final TextView permPhoneSwitch;

  @NonNull
  public final TextView permStorageSwitch;

  @NonNull
  public final TextView permissionMsgTv;

  @NonNull
  public final TextView permissionPurposeTv;

  @NonNull
  public final TextView permissionTapTv;

  @NonNull
  public final TextView permissionTv;

  @NonNull
  public final Group phoneGroup;

  @NonNull
  public final TextView selectTv;

  @NonNull
  public final TextView settingTv;

  @NonNull
  public final Group storageGroup;

  @NonNull
  public final TextView tapOnTv;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The argument order must match the constructor call in bind exactly.
   */
  private MycPermissionDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnGotItPermission, @NonNull TextView customerSupprtTv,
      @NonNull ImageView dotBgImv, @NonNull TextView gotoTv, @NonNull TextView grantPerTv,
      @NonNull Guideline iconGuideline, @NonNull Group locationGroup, @NonNull TextView manageAppTv,
      @NonNull TextView myCTv, @NonNull TextView openTv, @NonNull TextView perLocation,
      @NonNull TextView perPhone, @NonNull TextView perStorage, @NonNull TextView permLocationSwitch,
      @NonNull TextView permPhoneSwitch, @NonNull TextView permStorageSwitch,
      @NonNull TextView permissionMsgTv, @NonNull TextView permissionPurposeTv,
      @NonNull TextView permissionTapTv, @NonNull TextView permissionTv,
      @NonNull Group phoneGroup, @NonNull TextView selectTv, @NonNull TextView settingTv,
      @NonNull Group storageGroup, @NonNull TextView tapOnTv) {
    this.rootView = rootView;
    this.btnGotItPermission = btnGotItPermission;
    this.customerSupprtTv = customerSupprtTv;
    this.dotBgImv = dotBgImv;
    this.gotoTv = gotoTv;
    this.grantPerTv = grantPerTv;
    this.iconGuideline = iconGuideline;
    this.locationGroup = locationGroup;
    this.manageAppTv = manageAppTv;
    this.myCTv = myCTv;
    this.openTv = openTv;
    this.perLocation = perLocation;
    this.perPhone = perPhone;
    this.perStorage = perStorage;
    this.permLocationSwitch = permLocationSwitch;
    this.permPhoneSwitch = permPhoneSwitch;
    this.permStorageSwitch = permStorageSwitch;
    this.permissionMsgTv = permissionMsgTv;
    this.permissionPurposeTv = permissionPurposeTv;
    this.permissionTapTv = permissionTapTv;
    this.permissionTv = permissionTv;
    this.phoneGroup = phoneGroup;
    this.selectTv = selectTv;
    this.settingTv = settingTv;
    this.storageGroup = storageGroup;
    this.tapOnTv = tapOnTv;
  }

  /**
   * Returns the same object bind received. That is the view to put on screen or into a parent,
   * since the no-parent inflate overload leaves it unattached.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's own layout_* attributes get no parent-typed layout
   * parameters and the root is attached nowhere. The caller must place getRoot() itself.
   */
  @NonNull
  public static MycPermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToParent false and adds the root afterwards, so bind receives the
   * layout's own root rather than the parent that an attaching inflate would return. A non-null
   * parent still lets the inflater build layout parameters of the parent's type for the root.
   */
  @NonNull
  public static MycPermissionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.myc_permission_dialog, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, otherwise addView
    // throws NullPointerException after inflation has already happened.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a root inflated from this layout by any means. Lookups run in field order and stop at
   * the first miss, so when several views are missing only the first one in that order is
   * reported.
   */
  @NonNull
  public static MycPermissionDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The labeled block stands in for nested ifs. Every break jumps past the constructor call to
    // the error path below, while completing all lookups returns from inside the block.
    missingId: {
      id = R.id.btn_got_it_permission;
      // The cast is checked at run time: if the layout gives this id to a view that is not a
      // Button, a ClassCastException is thrown here instead of the missing-view error.
      Button btnGotItPermission = (Button) ViewBindings.findChildViewById(rootView, R.id.btn_got_it_permission);
      if (btnGotItPermission == null) {
        break missingId;
      }

      id = R.id.customer_supprt_tv;
      TextView customerSupprtTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.customer_supprt_tv);
      if (customerSupprtTv == null) {
        break missingId;
      }

      id = R.id.dot_bg_imv;
      ImageView dotBgImv = (ImageView) ViewBindings.findChildViewById(rootView, R.id.dot_bg_imv);
      if (dotBgImv == null) {
        break missingId;
      }

      id = R.id.goto_tv;
      TextView gotoTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.goto_tv);
      if (gotoTv == null) {
        break missingId;
      }

      id = R.id.grant_per_tv;
      TextView grantPerTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.grant_per_tv);
      if (grantPerTv == null) {
        break missingId;
      }

      id = R.id.icon_guideline;
      Guideline iconGuideline = (Guideline) ViewBindings.findChildViewById(rootView, R.id.icon_guideline);
      if (iconGuideline == null) {
        break missingId;
      }

      id = R.id.location_group;
      Group locationGroup = (Group) ViewBindings.findChildViewById(rootView, R.id.location_group);
      if (locationGroup == null) {
        break missingId;
      }

      id = R.id.manage_app_tv;
      TextView manageAppTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.manage_app_tv);
      if (manageAppTv == null) {
        break missingId;
      }

      id = R.id.my_c_tv;
      TextView myCTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.my_c_tv);
      if (myCTv == null) {
        break missingId;
      }

      id = R.id.open_tv;
      TextView openTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.open_tv);
      if (openTv == null) {
        break missingId;
      }

      id = R.id.per_location;
      TextView perLocation = (TextView) ViewBindings.findChildViewById(rootView, R.id.per_location);
      if (perLocation == null) {
        break missingId;
      }

      id = R.id.per_phone;
      TextView perPhone = (TextView) ViewBindings.findChildViewById(rootView, R.id.per_phone);
      if (perPhone == null) {
        break missingId;
      }

      id = R.id.per_storage;
      TextView perStorage = (TextView) ViewBindings.findChildViewById(rootView, R.id.per_storage);
      if (perStorage == null) {
        break missingId;
      }

      id = R.id.perm_location_switch;
      TextView permLocationSwitch = (TextView) ViewBindings.findChildViewById(rootView, R.id.perm_location_switch);
      if (permLocationSwitch == null) {
        break missingId;
      }

      id = R.id.perm_phone_switch;
      TextView permPhoneSwitch = (TextView) ViewBindings.findChildViewById(rootView, R.id.perm_phone_switch);
      if (permPhoneSwitch == null) {
        break missingId;
      }

      id = R.id.perm_storage_switch;
      TextView permStorageSwitch = (TextView) ViewBindings.findChildViewById(rootView, R.id.perm_storage_switch);
      if (permStorageSwitch == null) {
        break missingId;
      }

      id = R.id.permission_msg_tv;
      TextView permissionMsgTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.permission_msg_tv);
      if (permissionMsgTv == null) {
        break missingId;
      }

      id = R.id.permission_purpose_tv;
      TextView permissionPurposeTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.permission_purpose_tv);
      if (permissionPurposeTv == null) {
        break missingId;
      }

      id = R.id.permission_tap_tv;
      TextView permissionTapTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.permission_tap_tv);
      if (permissionTapTv == null) {
        break missingId;
      }

      id = R.id.permission_tv;
      TextView permissionTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.permission_tv);
      if (permissionTv == null) {
        break missingId;
      }

      id = R.id.phone_group;
      Group phoneGroup = (Group) ViewBindings.findChildViewById(rootView, R.id.phone_group);
      if (phoneGroup == null) {
        break missingId;
      }

      id = R.id.select_tv;
      TextView selectTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.select_tv);
      if (selectTv == null) {
        break missingId;
      }

      id = R.id.setting_tv;
      TextView settingTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.setting_tv);
      if (settingTv == null) {
        break missingId;
      }

      id = R.id.storage_group;
      Group storageGroup = (Group) ViewBindings.findChildViewById(rootView, R.id.storage_group);
      if (storageGroup == null) {
        break missingId;
      }

      id = R.id.tap_on_tv;
      TextView tapOnTv = (TextView) ViewBindings.findChildViewById(rootView, R.id.tap_on_tv);
      if (tapOnTv == null) {
        break missingId;
      }

      // Reached only when all 25 lookups returned non-null views.
      return new MycPermissionDialogBinding((ConstraintLayout) rootView, btnGotItPermission,
          customerSupprtTv, dotBgImv, gotoTv, grantPerTv, iconGuideline, locationGroup,
          manageAppTv, myCTv, openTv, perLocation, perPhone, perStorage, permLocationSwitch,
          permPhoneSwitch, permStorageSwitch, permissionMsgTv, permissionPurposeTv,
          permissionTapTv, permissionTv, phoneGroup, selectTv, settingTv, storageGroup,
          tapOnTv);
    }
    // id still holds the value assigned just before the failed lookup. getResourceName turns it
    // into package:type/entry form; for example, a missing tap_on_tv yields a message ending in
    // id/tap_on_tv.
    String missingId = rootView.getResources().getResourceName(id);
    // No partial binding is ever returned, so callers never see an instance with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
