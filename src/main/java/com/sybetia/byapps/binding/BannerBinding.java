/*
 * Ties the activity_banner layout to typed fields for its root, body, image, message and title
 * views. Both inflate overloads end in bind, which looks up each required child in a fixed order.
 * bind stops at the first missing one and throws with that view's resource name, so a returned
 * binding always has every field set.
 */
package com.sybetia.byapps.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.volley.toolbox.NetworkImageView;
import com.sybetia.byapps.R;

public final class BannerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bannerBody;

  /**
   * This is the root view itself, not a child found by ID.
   */
  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final NetworkImageView image;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView title;

  private BannerBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout bannerBody,
      @NonNull RelativeLayout containerLayout, @NonNull NetworkImageView image,
      @NonNull TextView message, @NonNull TextView title) {
    this.rootView = rootView;
    this.bannerBody = bannerBody;
    this.containerLayout = containerLayout;
    this.image = image;
    this.message = message;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with the parent but attachToParent false lets the parent supply layout params
    // without adding the view; it is added on the next line only if asked.
    View root = inflater.inflate(R.layout.activity_banner, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its ID first, so breaking out leaves id naming the child that was not
    // found.
    missingId: {
      id = R.id.banner_body;
      RelativeLayout bannerBody = rootView.findViewById(id);
      if (bannerBody == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws a ClassCastException before the
      // other lookups run.
      RelativeLayout containerLayout = (RelativeLayout) rootView;

      id = R.id.img;
      NetworkImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.msg;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new BannerBinding((RelativeLayout) rootView, bannerBody, containerLayout, image,
          message, title);
    }
    // Converts the last attempted ID to its resource name for the error, for example the img ID
    // when the image view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
