/*
 * Holds typed references to the views of the discon_view layout. It has a RelativeLayout root, a
 * retry button, two text views, a logo image and an inner RelativeLayout. inflate builds the tree,
 * and bind finds the five children by ID before constructing the binding, throwing on the first
 * absent one. The rel field and getRoot both return the root.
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
import androidx.viewbinding.ViewBinding;

import com.bralanor.coregame.R;

import androidx.viewbinding.ViewBindings;

public final class DisconViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final TextView errorText1;

  @NonNull
  public final TextView errorText2;

  @NonNull
  public final RelativeLayout innerLayout;

  @NonNull
  public final ImageView logo;

  /**
   * Filled by casting the root in bind, so it is the same object as rootView.
   */
  @NonNull
  public final RelativeLayout rel;

  private DisconViewBinding(@NonNull RelativeLayout rootView, @NonNull Button btnRetry,
      @NonNull TextView errorText1, @NonNull TextView errorText2,
      @NonNull RelativeLayout innerLayout, @NonNull ImageView logo, @NonNull RelativeLayout rel) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.errorText1 = errorText1;
    this.errorText2 = errorText2;
    this.innerLayout = innerLayout;
    this.logo = logo;
    this.rel = rel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisconViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisconViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that root is the layout's own root. When attachToParent is true, the
    // view is added to parent afterwards.
    View root = inflater.inflate(R.layout.discon_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisconViewBinding bind(@NonNull View rootView) {
    // Holds the ID being checked. On a failed lookup it is that view's ID, which is named in the
    // exception below.
    int id;
    missingId: {
      id = R.id.btnRetry;
      // findChildViewById looks only below the root, and the cast throws ClassCastException if the
      // view with this ID is not a Button.
      Button btnRetry = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.errorText1;
      TextView errorText1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorText1 == null) {
        break missingId;
      }

      id = R.id.errorText2;
      TextView errorText2 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (errorText2 == null) {
        break missingId;
      }

      id = R.id.innerLayout;
      RelativeLayout innerLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (innerLayout == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // Cast, not looked up, so it fails with ClassCastException if the layout root is not a
      // RelativeLayout.
      RelativeLayout rel = (RelativeLayout) rootView;

      return new DisconViewBinding((RelativeLayout) rootView, btnRetry, errorText1, errorText2,
          innerLayout, logo, rel);
    }
    // Example: if errorText2 is missing, btnRetry and errorText1 were found first, id is
    // R.id.errorText2, and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
