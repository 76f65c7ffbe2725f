/*
 * Maps the activity_native_shopping_live layout to typed fields for a close button, a TabLayout
 * and a ViewPager2. inflate inflates without attaching, adds the view to the parent on request,
 * then binds it. bind finds the three children in order and throws a NullPointerException with the
 * first missing view's resource name.
 */
package com.sybetia.byapps.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.sybetia.byapps.R;

public final class ShoppingLiveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so a binding is only made through bind once all three views are found.
   */
  private ShoppingLiveBinding(@NonNull LinearLayout rootView, @NonNull ImageButton closeButton,
      @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShoppingLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShoppingLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only, and attaching is done separately after this call.
    View root = inflater.inflate(R.layout.activity_native_shopping_live, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShoppingLiveBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves the failing view's ID ready for the error
    // message.
    missingId: {
      id = R.id.activity_native_shopping_live_list_closeButton;
      ImageButton closeButton = rootView.findViewById(id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.activity_native_shopping_liveTabLayout;
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.activity_native_shopping_liveViewPager2;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the layout's top view must be one.
      return new ShoppingLiveBinding((LinearLayout) rootView, closeButton, tabLayout, viewPager);
    }
    // Reports the full resource name of the missing view, for example the pager's ID when the
    // layout lacks it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
