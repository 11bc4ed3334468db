/*
 * Wraps the views of the rc_runtime_permission_settings_dialog layout in typed, final fields so
 * callers reach each child without their own lookups. Callers get an instance through inflate,
 * which inflates the layout and passes its root to bind, or they call bind directly on a root
 * inflated elsewhere. bind looks up every required child by id, casts it to its declared type and
 * fails fast if one is absent, so a constructed binding never holds a null field. getRoot returns
 * the top RelativeLayout for the caller to place in a dialog or container.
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
 * Final, with a private constructor, so bind is the only route to an instance and every field has
 * passed its null check first.
 */
public final class RcRuntimePermissionSettingsDialogBinding {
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

  /**
   * Barrier and the two Guideline fields are ConstraintLayout positioning helpers, not drawn
   * content.
   */
  @NonNull
  public final Barrier barrierBtnCta;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guidelineVertical;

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
   * Not a child lookup: bind fills this with the root view itself, so it is the same object
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout rlRationaleParent;

  /**
   * Declared as plain View, so bind does no cast and accepts any view class that carries
   * view_instructions.
   */
  @NonNull
  public final View viewInstructions;

  private RcRuntimePermissionSettingsDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull Button accessGoToSettingsBtn, @NonNull Button accessNotNowBtn,
      @NonNull TextView accessStep1, @NonNull TextView accessStep2, @NonNull TextView accessStep3,
      @NonNull TextView accessStep4, @NonNull TextView accessStep5,
      @NonNull TextView accessStepsHeader, @NonNull ImageView accessToggleImage,
      @NonNull Barrier barrierBtnCta, @NonNull Guideline guideline2,
      @NonNull Guideline guidelineVertical, @NonNull ImageView num1, @NonNull ImageView num2,
      @NonNull ImageView num3, @NonNull ImageView num4, @NonNull ImageView num5,
      @NonNull ConstraintLayout permissionLayout, @NonNull RelativeLayout rlRationaleParent,
      @NonNull View viewInstructions) {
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
    this.guideline2 = guideline2;
    this.guidelineVertical = guidelineVertical;
    this.num1 = num1;
    this.num2 = num2;
    this.num3 = num3;
    this.num4 = num4;
    this.num5 = num5;
    this.permissionLayout = permissionLayout;
    this.rlRationaleParent = rlRationaleParent;
    this.viewInstructions = viewInstructions;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RcRuntimePermissionSettingsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout_ attributes produce no layout params and
    // the root stays unattached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RcRuntimePermissionSettingsDialogBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root rather than parent.
    // Parent is still passed so the root's XML layout attributes become layout params for that
    // parent type.
    View root = inflater.inflate(R.layout.rc_runtime_permission_settings_dialog, parent, false);
    // Attaching is done by hand here; attachToParent true with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RcRuntimePermissionSettingsDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // A break from this labeled block skips the return and falls through to the throw, with id
    // still holding the last id tried. Example: if access_step_3 is absent, both buttons and steps
    // 1 and 2 are found, id is R.id.access_step_3 at the break, and the message names that
    // resource.
    missingId: {
      id = R.id.access_go_to_settings_btn;
      // The cast throws ClassCastException if a view with this id exists but is not a Button; only
      // absence reaches the missing-view message.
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
      Barrier barrierBtnCta = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrierBtnCta == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline_vertical;
      Guideline guidelineVertical = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guidelineVertical == null) {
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

      // No lookup and no null check here: the root is cast directly, so a root that is not a
      // RelativeLayout fails with ClassCastException.
      RelativeLayout rlRationaleParent = (RelativeLayout) rootView;

      id = R.id.view_instructions;
      View viewInstructions = ViewBindings.findChildViewById(rootView, id);
      if (viewInstructions == null) {
        break missingId;
      }

      // Reached only once all nineteen lookups have returned non-null, so every constructor
      // argument meets its NonNull annotation.
      return new RcRuntimePermissionSettingsDialogBinding((RelativeLayout) rootView,
          accessGoToSettingsBtn, accessNotNowBtn, accessStep1, accessStep2, accessStep3, accessStep4,
          accessStep5, accessStepsHeader, accessToggleImage, barrierBtnCta, guideline2,
          guidelineVertical, num1, num2, num3, num4, num5, permissionLayout, rlRationaleParent,
          viewInstructions);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // a readable name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so callers of bind and inflate declare nothing, and a
    // layout that lacks a required child fails on first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
