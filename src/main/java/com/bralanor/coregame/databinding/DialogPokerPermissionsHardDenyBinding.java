/*
 * Binds the views of the dialog_poker_permissions_hard_deny layout to typed final fields for
 * callers that show that dialog. Both inflate overloads create the layout and hand its root to
 * bind. bind checks each required child by id in a fixed sequence and builds the instance only
 * when none is missing, so no public field of a returned binding is null. The field set and lookup
 * order match DialogLudoPermissionsHardDenyBinding; only the layout resource differs.
 */
package com.bralanor.coregame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.bralanor.coregame.R;

import androidx.viewbinding.ViewBindings;

/**
 * The constructor is private, so bind is the single place an instance is made, and every path
 * through inflate ends there.
 */
public final class DialogPokerPermissionsHardDenyBinding implements ViewBinding {
    /**
     * Same object as rootSnlHardDenyPermissions; returned by getRoot as the ViewBinding contract
     * requires.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Barrier barrierBtnCta;

    @NonNull
    public final Button btAccessNotNow;

    @NonNull
    public final Button btGoToSettings;

    @NonNull
    public final ConstraintLayout clSettingsSteps;

    @NonNull
    public final ImageView closeBtn;

    /**
     * Like barrierBtnCta, a non-drawing layout helper that bind still treats as required; removing
     * its id from the layout makes bind throw.
     */
    @NonNull
    public final Guideline iconGuideline;

    @NonNull
    public final AppCompatImageView ivPermissionImage;

    @NonNull
    public final ConstraintLayout permissionLayout;

    /**
     * Assigned from the root view in bind, not looked up among the children, so it always equals
     * getRoot.
     */
    @NonNull
    public final ConstraintLayout rootSnlHardDenyPermissions;

    /**
     * tvNumber1 to tvNumber5 and tvStep1 to tvStep5 are ten distinct required views; bind fails on
     * the first of them that the layout lacks.
     */
    @NonNull
    public final AppCompatTextView tvNumber1;

    @NonNull
    public final AppCompatTextView tvNumber2;

    @NonNull
    public final AppCompatTextView tvNumber3;

    @NonNull
    public final AppCompatTextView tvNumber4;

    @NonNull
    public final AppCompatTextView tvNumber5;

    @NonNull
    public final AppCompatTextView tvPermissionInfo;

    @NonNull
    public final AppCompatTextView tvPermissionTitle;

    @NonNull
    public final AppCompatTextView tvStep1;

    @NonNull
    public final AppCompatTextView tvStep2;

    @NonNull
    public final AppCompatTextView tvStep3;

    @NonNull
    public final AppCompatTextView tvStep4;

    @NonNull
    public final AppCompatTextView tvStep5;

    /**
     * Plain assignment of already checked references; no validation happens here.
     */
    private DialogPokerPermissionsHardDenyBinding(@NonNull ConstraintLayout rootView,
            @NonNull Barrier barrierBtnCta, @NonNull Button btAccessNotNow,
            @NonNull Button btGoToSettings, @NonNull ConstraintLayout clSettingsSteps,
            @NonNull ImageView closeBtn, @NonNull Guideline iconGuideline,
            @NonNull AppCompatImageView ivPermissionImage,
            @NonNull ConstraintLayout permissionLayout,
            @NonNull ConstraintLayout rootSnlHardDenyPermissions,
            @NonNull AppCompatTextView tvNumber1, @NonNull AppCompatTextView tvNumber2,
            @NonNull AppCompatTextView tvNumber3, @NonNull AppCompatTextView tvNumber4,
            @NonNull AppCompatTextView tvNumber5, @NonNull AppCompatTextView tvPermissionInfo,
            @NonNull AppCompatTextView tvPermissionTitle, @NonNull AppCompatTextView tvStep1,
            @NonNull AppCompatTextView tvStep2, @NonNull AppCompatTextView tvStep3,
            @NonNull AppCompatTextView tvStep4, @NonNull AppCompatTextView tvStep5) {
        this.rootView = rootView;
        this.barrierBtnCta = barrierBtnCta;
        this.btAccessNotNow = btAccessNotNow;
        this.btGoToSettings = btGoToSettings;
        this.clSettingsSteps = clSettingsSteps;
        this.closeBtn = closeBtn;
        this.iconGuideline = iconGuideline;
        this.ivPermissionImage = ivPermissionImage;
        this.permissionLayout = permissionLayout;
        this.rootSnlHardDenyPermissions = rootSnlHardDenyPermissions;
        this.tvNumber1 = tvNumber1;
        this.tvNumber2 = tvNumber2;
        this.tvNumber3 = tvNumber3;
        this.tvNumber4 = tvNumber4;
        this.tvNumber5 = tvNumber5;
        this.tvPermissionInfo = tvPermissionInfo;
        this.tvPermissionTitle = tvPermissionTitle;
        this.tvStep1 = tvStep1;
        this.tvStep2 = tvStep2;
        this.tvStep3 = tvStep3;
        this.tvStep4 = tvStep4;
        this.tvStep5 = tvStep5;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPokerPermissionsHardDenyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater always receives false, so it returns the layout's top view instead of the
     * parent. When attachToParent is true the root is added by hand, which requires a non-null
     * parent. With false, a given parent only supplies layout params.
     */
    @NonNull
    public static DialogPokerPermissionsHardDenyBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_poker_permissions_hard_deny, parent, false);
        // The root joins parent before bind runs, so a failing bind still leaves it attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * A found view whose class differs from its field's type throws ClassCastException, which is
     * separate from the NullPointerException raised for a missing id.
     */
    @NonNull
    public static DialogPokerPermissionsHardDenyBinding bind(@NonNull View rootView) {
        // Each lookup records its id first, so a missing view can be named in the exception.
        int id;
        // Every failed lookup breaks to the throw after this block; success leaves only through
        // the return at its end.
        missingId: {
            // Lookups stop at the first null. For example, if icon_guideline and tvStep4 were both
            // absent, only icon_guideline would be reported, since it is checked earlier.
            id = R.id.barrier_btn_cta;
            Barrier barrierBtnCta = (Barrier) ViewBindings.findChildViewById(rootView, R.id.barrier_btn_cta);
            if (barrierBtnCta == null) {
                break missingId;
            }

            id = R.id.btAccessNotNow;
            Button btAccessNotNow = (Button) ViewBindings.findChildViewById(rootView, R.id.btAccessNotNow);
            if (btAccessNotNow == null) {
                break missingId;
            }

            id = R.id.btGoToSettings;
            Button btGoToSettings = (Button) ViewBindings.findChildViewById(rootView, R.id.btGoToSettings);
            if (btGoToSettings == null) {
                break missingId;
            }

            id = R.id.clSettingsSteps;
            ConstraintLayout clSettingsSteps = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.clSettingsSteps);
            if (clSettingsSteps == null) {
                break missingId;
            }

            id = R.id.close_btn;
            ImageView closeBtn = (ImageView) ViewBindings.findChildViewById(rootView, R.id.close_btn);
            if (closeBtn == null) {
                break missingId;
            }

            id = R.id.icon_guideline;
            Guideline iconGuideline = (Guideline) ViewBindings.findChildViewById(rootView, R.id.icon_guideline);
            if (iconGuideline == null) {
                break missingId;
            }

            id = R.id.ivPermissionImage;
            AppCompatImageView ivPermissionImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.ivPermissionImage);
            if (ivPermissionImage == null) {
                break missingId;
            }

            id = R.id.permission_layout;
            ConstraintLayout permissionLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.permission_layout);
            if (permissionLayout == null) {
                break missingId;
            }

            // The root is cast rather than searched for, because findChildViewById looks only
            // below rootView. This step sets no id because it cannot miss, and it throws
            // ClassCastException when the root is not a ConstraintLayout.
            ConstraintLayout rootSnlHardDenyPermissions = (ConstraintLayout) rootView;

            id = R.id.tvNumber1;
            AppCompatTextView tvNumber1 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvNumber1);
            if (tvNumber1 == null) {
                break missingId;
            }

            id = R.id.tvNumber2;
            AppCompatTextView tvNumber2 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvNumber2);
            if (tvNumber2 == null) {
                break missingId;
            }

            id = R.id.tvNumber3;
            AppCompatTextView tvNumber3 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvNumber3);
            if (tvNumber3 == null) {
                break missingId;
            }

            id = R.id.tvNumber4;
            AppCompatTextView tvNumber4 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvNumber4);
            if (tvNumber4 == null) {
                break missingId;
            }

            id = R.id.tvNumber5;
            AppCompatTextView tvNumber5 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvNumber5);
            if (tvNumber5 == null) {
                break missingId;
            }

            id = R.id.tvPermissionInfo;
            AppCompatTextView tvPermissionInfo = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvPermissionInfo);
            if (tvPermissionInfo == null) {
                break missingId;
            }

            id = R.id.tvPermissionTitle;
            AppCompatTextView tvPermissionTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvPermissionTitle);
            if (tvPermissionTitle == null) {
                break missingId;
            }

            id = R.id.tvStep1;
            AppCompatTextView tvStep1 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvStep1);
            if (tvStep1 == null) {
                break missingId;
            }

            id = R.id.tvStep2;
            AppCompatTextView tvStep2 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvStep2);
            if (tvStep2 == null) {
                break missingId;
            }

            id = R.id.tvStep3;
            AppCompatTextView tvStep3 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvStep3);
            if (tvStep3 == null) {
                break missingId;
            }

            id = R.id.tvStep4;
            AppCompatTextView tvStep4 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvStep4);
            if (tvStep4 == null) {
                break missingId;
            }

            id = R.id.tvStep5;
            AppCompatTextView tvStep5 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvStep5);
            if (tvStep5 == null) {
                break missingId;
            }

            // rootView is cast a second time for the private root field, so both root references
            // end up as the same object.
            return new DialogPokerPermissionsHardDenyBinding((ConstraintLayout) rootView,
                    barrierBtnCta, btAccessNotNow, btGoToSettings, clSettingsSteps, closeBtn,
                    iconGuideline, ivPermissionImage, permissionLayout, rootSnlHardDenyPermissions,
                    tvNumber1, tvNumber2, tvNumber3, tvNumber4, tvNumber5, tvPermissionInfo,
                    tvPermissionTitle, tvStep1, tvStep2, tvStep3, tvStep4, tvStep5);
        }
        // id is left at the value assigned just before the lookup that returned null;
        // getResourceName renders it as package:type/name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Unchecked, so no caller has to catch it, and a mismatch between layout and binding
        // surfaces at bind time.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
