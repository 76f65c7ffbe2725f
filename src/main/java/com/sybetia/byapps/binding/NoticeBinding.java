/*
 * Maps the activity_notice layout to typed fields for a confirm button, a notice text line, a
 * scroll view, a title and a top bar. inflate inflates without attaching, adds the view to the
 * parent only when asked, and then calls bind. bind looks up five children in a fixed order and
 * throws a NullPointerException naming the first missing ID, so callers either get every field set
 * or an exception.
 */
package com.sybetia.byapps.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.sybetia.byapps.R;

public final class NoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final TextView noticeLine;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final LinearLayout topBar;

  /**
   * Only bind calls this, after every required view has been found.
   */
  private NoticeBinding(@NonNull LinearLayout rootView, @NonNull Button confirmButton,
      @NonNull TextView noticeLine, @NonNull ScrollView scrollView, @NonNull TextView titleView,
      @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.noticeLine = noticeLine;
    this.scrollView = scrollView;
    this.titleView = titleView;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent lets it supply layout params while attachToParent false keeps the view
    // detached until the check below.
    View root = inflater.inflate(R.layout.activity_notice, parent, false);
    if (attachToParent) {
      // Fails when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoticeBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so the value left after a break is the one reported.
    missingId: {
      id = R.id.confirmBtn;
      Button confirmButton = rootView.findViewById(id);
      if (confirmButton == null) {
        break missingId;
      }

      // Only this one notice text view is bound; the layout may hold others that the binding does
      // not expose.
      id = R.id.notice_line3;
      TextView noticeLine = rootView.findViewById(id);
      if (noticeLine == null) {
        break missingId;
      }

      id = R.id.scrollBar;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      // Casting the root comes last, so a non-LinearLayout root fails only after all five lookups
      // succeed.
      return new NoticeBinding((LinearLayout) rootView, confirmButton, noticeLine, scrollView,
          titleView, topBar);
    }
    // Turns the failing ID into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
