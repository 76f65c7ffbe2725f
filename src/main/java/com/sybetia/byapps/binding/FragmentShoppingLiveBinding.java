/*
 * Binds the fragment_shopping_live layout, whose root is a LinearLayout, into one object. The root
 * holds a RecyclerView, a SmartRefreshLayout and a ClassicsFooter from the SmartRefreshLayout
 * library. Both inflate methods end in bind, which looks up the three IDs and throws a
 * NullPointerException naming the first one missing.
 */
package com.sybetia.byapps.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.sybetia.byapps.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Unlike the other bindings in this package, the root type is LinearLayout, so getRoot and the
 * cast in bind use that type.
 */
public final class FragmentShoppingLiveBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout rootView;
    @androidx.annotation.NonNull
    public final ClassicsFooter liveClassicsFooter;
    @androidx.annotation.NonNull
    public final RecyclerView liveRecyclerView;
    @androidx.annotation.NonNull
    public final SmartRefreshLayout liveRefreshLayout;

    private FragmentShoppingLiveBinding(@androidx.annotation.NonNull LinearLayout rootView, @androidx.annotation.NonNull ClassicsFooter liveClassicsFooter, @androidx.annotation.NonNull RecyclerView liveRecyclerView, @androidx.annotation.NonNull SmartRefreshLayout liveRefreshLayout) {
        this.rootView = rootView;
        this.liveClassicsFooter = liveClassicsFooter;
        this.liveRecyclerView = liveRecyclerView;
        this.liveRefreshLayout = liveRefreshLayout;
    }

    @androidx.annotation.NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static FragmentShoppingLiveBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static FragmentShoppingLiveBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so parent only provides layout parameters. Attaching
        // happens by hand when attachToParent is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_shopping_live, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static FragmentShoppingLiveBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // Lookup order is footer, then RecyclerView, then refresh layout. id is set before each
        // lookup, so a break leaves it on the missing one.
        missingId: {
            id = R.id.fragment_shopping_liveClassicsFooter;
            ClassicsFooter liveClassicsFooter = rootView.findViewById(id);
            if (liveClassicsFooter == null) {
                break missingId;
            }
            id = R.id.fragment_shopping_liveRecyclerView;
            RecyclerView liveRecyclerView = rootView.findViewById(id);
            if (liveRecyclerView == null) {
                break missingId;
            }
            id = R.id.fragment_shopping_liveRefreshLayout;
            SmartRefreshLayout liveRefreshLayout = rootView.findViewById(id);
            if (liveRefreshLayout == null) {
                break missingId;
            }
            // Reached only after all three lookups succeed; a root that is not a LinearLayout
            // makes this cast throw ClassCastException.
            return new FragmentShoppingLiveBinding((LinearLayout) rootView, liveClassicsFooter,
                    liveRecyclerView, liveRefreshLayout);
        }
        // Converts the failing numeric ID into its full resource name so the exception message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
