/*
 * Maps the item_channel_info layout to typed fields for a channel row: date, time, channel image,
 * live name and label, a product block with its image, name and state, and a times container.
 * inflate always inflates without attaching, adds the view to the parent only on request, and
 * passes it to bind. bind looks up ten children in declaration order, and the first missing one
 * aborts with a NullPointerException naming that ID. A binding is therefore never built with a
 * null field.
 */
package com.sybetia.byapps.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sybetia.byapps.R;

public final class ChannelInfoBinding implements ViewBinding {
  /**
   * The root is the inflated layout's top view and must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView channelImage;

  @NonNull
  public final TextView liveName;

  @NonNull
  public final TextView liveLabel;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final LinearLayout productLayout;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productState;

  @NonNull
  public final TextView time;

  @NonNull
  public final LinearLayout timesLayout;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private ChannelInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView date,
      @NonNull ImageView channelImage, @NonNull TextView liveName, @NonNull TextView liveLabel,
      @NonNull ImageView productImage, @NonNull LinearLayout productLayout,
      @NonNull TextView productName, @NonNull TextView productState, @NonNull TextView time,
      @NonNull LinearLayout timesLayout) {
    this.rootView = rootView;
    this.date = date;
    this.channelImage = channelImage;
    this.liveName = liveName;
    this.liveLabel = liveLabel;
    this.productImage = productImage;
    this.productLayout = productLayout;
    this.productName = productName;
    this.productState = productState;
    this.time = time;
    this.timesLayout = timesLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attaching happens separately
    // below.
    View root = inflater.inflate(R.layout.item_channel_info, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelInfoBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so when a break leaves the block it still holds the ID
    // that failed.
    missingId: {
      // The lookup order matches the field order, so the first missing view in that order is the
      // one reported.
      id = R.id.item_channel_info_dateTextView;
      TextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.item_channel_infoImageView;
      ImageView channelImage = rootView.findViewById(id);
      if (channelImage == null) {
        break missingId;
      }

      id = R.id.item_channel_info_live_nameTextView;
      TextView liveName = rootView.findViewById(id);
      if (liveName == null) {
        break missingId;
      }

      id = R.id.item_channel_info_liveTextView;
      TextView liveLabel = rootView.findViewById(id);
      if (liveLabel == null) {
        break missingId;
      }

      id = R.id.item_channel_info_product_imageImageView;
      ImageView productImage = rootView.findViewById(id);
      if (productImage == null) {
        break missingId;
      }

      // The product layout is looked up under the root like the other views, not as the parent of
      // the product views.
      id = R.id.item_channel_info_productLayout;
      LinearLayout productLayout = rootView.findViewById(id);
      if (productLayout == null) {
        break missingId;
      }

      id = R.id.item_channel_info_product_nameTextView;
      TextView productName = rootView.findViewById(id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.item_channel_info_product_stateTextView;
      TextView productState = rootView.findViewById(id);
      if (productState == null) {
        break missingId;
      }

      id = R.id.item_channel_info_timeTextView;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      id = R.id.item_channel_info_timesLayout;
      LinearLayout timesLayout = rootView.findViewById(id);
      if (timesLayout == null) {
        break missingId;
      }

      // The root is cast only after all ten lookups succeed, so a root that is not a LinearLayout
      // fails here with a ClassCastException.
      return new ChannelInfoBinding((LinearLayout) rootView, date, channelImage, liveName,
          liveLabel, productImage, productLayout, productName, productState, time, timesLayout);
    }
    // getResourceName gives the full package, type and entry name of the missing ID for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
