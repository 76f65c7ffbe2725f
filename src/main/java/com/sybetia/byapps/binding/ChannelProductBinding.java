/*
 * Maps the item_channel_product layout to typed fields for a product image, name, price and sale
 * text. inflate inflates without attaching, optionally adds the view to a parent, and hands it to
 * bind. bind finds the four children in order and throws a NullPointerException naming the first
 * ID it cannot find.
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

public final class ChannelProductBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final TextView productName;

  @NonNull
  public final TextView productPrice;

  @NonNull
  public final TextView productSale;

  /**
   * Private, so a binding exists only once bind has found all four views.
   */
  private ChannelProductBinding(@NonNull LinearLayout rootView, @NonNull ImageView productImage,
      @NonNull TextView productName, @NonNull TextView productPrice, @NonNull TextView productSale) {
    this.rootView = rootView;
    this.productImage = productImage;
    this.productName = productName;
    this.productPrice = productPrice;
    this.productSale = productSale;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChannelProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChannelProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching is done separately just
    // below.
    View root = inflater.inflate(R.layout.item_channel_product, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelProductBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips construction and leaves id set to the view that was
    // not found.
    missingId: {
      id = R.id.item_channel_productImageView;
      ImageView productImage = rootView.findViewById(id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.item_channel_product_nameTextView;
      TextView productName = rootView.findViewById(id);
      if (productName == null) {
        break missingId;
      }

      id = R.id.item_channel_product_priceTextView;
      TextView productPrice = rootView.findViewById(id);
      if (productPrice == null) {
        break missingId;
      }

      id = R.id.item_channel_product_saleTextView;
      TextView productSale = rootView.findViewById(id);
      if (productSale == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws even though every child was found.
      return new ChannelProductBinding((LinearLayout) rootView, productImage, productName,
          productPrice, productSale);
    }
    // The message carries the full resource name of the missing view, such as the sale text view's
    // ID when only that one is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
