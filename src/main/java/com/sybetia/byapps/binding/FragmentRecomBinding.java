/*
 * Binds the fragment_recom layout into one object of typed references: a RelativeLayout root
 * holding a LinearLayout, a HorizontalScrollView and a SwipeRefreshLayout. inflate feeds bind, and
 * bind returns a binding only if all three IDs are found.
 */
package com.sybetia.byapps.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.sybetia.byapps.R;

public final class FragmentRecomBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final RelativeLayout rootView;
    @androidx.annotation.NonNull
    public final LinearLayout tabList;
    @androidx.annotation.NonNull
    public final HorizontalScrollView tabScroll;
    @androidx.annotation.NonNull
    public final SwipeRefreshLayout tabSwipe;

    private FragmentRecomBinding(@androidx.annotation.NonNull RelativeLayout rootView, @androidx.annotation.NonNull LinearLayout tabList, @androidx.annotation.NonNull HorizontalScrollView tabScroll, @androidx.annotation.NonNull SwipeRefreshLayout tabSwipe) {
        this.rootView = rootView;
        this.tabList = tabList;
        this.tabScroll = tabScroll;
        this.tabSwipe = tabSwipe;
    }

    @androidx.annotation.NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static FragmentRecomBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static FragmentRecomBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the layout root is returned; parent must be non-null if
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_recom, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static FragmentRecomBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // The lookups run in the order tab_list, tab_scroll, tab_swipe. If tab_list and tab_swipe
        // are both absent, the message names tab_list.
        missingId: {
            id = R.id.tab_list;
            LinearLayout tabList = rootView.findViewById(id);
            if (tabList == null) {
                break missingId;
            }
            id = R.id.tab_scroll;
            HorizontalScrollView tabScroll = rootView.findViewById(id);
            if (tabScroll == null) {
                break missingId;
            }
            id = R.id.tab_swipe;
            SwipeRefreshLayout tabSwipe = rootView.findViewById(id);
            if (tabSwipe == null) {
                break missingId;
            }
            // rootView must be a RelativeLayout; otherwise this cast throws ClassCastException
            // even though all three lookups succeeded.
            return new FragmentRecomBinding((RelativeLayout) rootView, tabList, tabScroll, tabSwipe);
        }
        // id still holds the ID of the lookup that returned null, and getResourceName turns it
        // into a readable name for the exception.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
