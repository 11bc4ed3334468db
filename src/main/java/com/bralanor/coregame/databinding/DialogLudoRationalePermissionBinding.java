/*
 * Binds the views of the dialog_ludo_rationale_permission layout to typed final fields. The
 * inflate overloads create the layout and pass its root to bind; bind looks up each required child
 * by id, throws at the first one not found, and only then calls the private constructor. A
 * returned instance therefore has every public field non-null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bralanor.coregame.R;

import androidx.viewbinding.ViewBindings;

/**
 * Uses the same lookup-then-construct pattern as the hard-deny bindings in this document, but with
 * only six child views plus the root.
 */
public final class DialogLudoRationalePermissionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btContinuePermissons;

    @NonNull
    public final ImageView closeBtn;

    @NonNull
    public final AppCompatImageView ivPermissionImage;

    @NonNull
    public final ConstraintLayout permissionLayout;

    /**
     * Holds the root view itself, the same object getRoot returns, since bind casts rootView
     * rather than searching for it.
     */
    @NonNull
    public final ConstraintLayout rootSnlPermissions;

    @NonNull
    public final AppCompatTextView tvPermissionInfo;

    @NonNull
    public final AppCompatTextView tvPermissionTitle;

    private DialogLudoRationalePermissionBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button btContinuePermissons, @NonNull ImageView closeBtn,
            @NonNull AppCompatImageView ivPermissionImage,
            @NonNull ConstraintLayout permissionLayout,
            @NonNull ConstraintLayout rootSnlPermissions,
            @NonNull AppCompatTextView tvPermissionInfo,
            @NonNull AppCompatTextView tvPermissionTitle) {
        this.rootView = rootView;
        this.btContinuePermissons = btContinuePermissons;
        this.closeBtn = closeBtn;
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
    public static DialogLudoRationalePermissionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attach set to false, then adds the root by hand when attachToParent is true,
     * so the returned binding always wraps the layout's own top view. attachToParent true requires
     * a non-null parent, and the root is already added even if bind then throws.
     */
    @NonNull
    public static DialogLudoRationalePermissionBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_ludo_rationale_permission, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each found view is cast to its field type, so a layout view of another class throws
     * ClassCastException rather than the missing-id NullPointerException.
     */
    @NonNull
    public static DialogLudoRationalePermissionBinding bind(@NonNull View rootView) {
        // Each lookup records its id first, so a missing view can be named in the exception.
        int id;
        missingId: {
            // Order matters for the message: if both close_btn and tvPermissionTitle were missing,
            // the exception would name close_btn, because lookups stop at the first null.
            id = R.id.btContinuePermissons;
            Button btContinuePermissons = (Button) ViewBindings.findChildViewById(rootView, R.id.btContinuePermissons);
            if (btContinuePermissons == null) {
                break missingId;
            }

            id = R.id.close_btn;
            ImageView closeBtn = (ImageView) ViewBindings.findChildViewById(rootView, R.id.close_btn);
            if (closeBtn == null) {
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

            // findChildViewById only searches descendants, so the root is cast instead. A root
            // that is not a ConstraintLayout fails here, after the first four lookups have passed.
            ConstraintLayout rootSnlPermissions = (ConstraintLayout) rootView;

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

            return new DialogLudoRationalePermissionBinding((ConstraintLayout) rootView,
                    btContinuePermissons, closeBtn, ivPermissionImage, permissionLayout,
                    rootSnlPermissions, tvPermissionInfo, tvPermissionTitle);
        }
        // id holds the last value assigned before the break, which is the id whose lookup returned
        // null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
