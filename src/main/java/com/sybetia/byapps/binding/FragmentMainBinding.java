/*
 * Wraps the main fragment layout's tree in one object: a RelativeLayout root plus 13 views looked
 * up by ID, including the custom ByappsWebView, TabMenu and LoadingView types. Both inflate
 * methods end in bind, which looks up the IDs in a fixed order and throws a NullPointerException
 * naming the first one missing. The root is held twice, once privately for getRoot and once as the
 * public rootContainer.
 */
package com.sybetia.byapps.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.sybetia.byapps.ByappsWebView;
import com.sybetia.byapps.LoadingView;
import com.sybetia.byapps.R;
import com.sybetia.byapps.TabMenu;

/**
 * Fields are final and non-null once built, because bind checks each lookup before the private
 * constructor runs.
 */
public final class FragmentMainBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final RelativeLayout rootView;
    @androidx.annotation.NonNull
    public final AppCompatButton agreeBtn;
    @androidx.annotation.NonNull
    public final ImageView agreeImage;
    @androidx.annotation.NonNull
    public final TabMenu bottomMenu;
    @androidx.annotation.NonNull
    public final AppCompatButton cancelBtn;
    @androidx.annotation.NonNull
    public final LoadingView loadingView;
    @androidx.annotation.NonNull
    public final TextView testDownScriptText;
    @androidx.annotation.NonNull
    public final LinearLayout testLayout;
    @androidx.annotation.NonNull
    public final TextView testShowDeviceText;
    /**
     * Same object as rootView rather than a child found by ID. It is public, so callers can reach
     * the root as a RelativeLayout field as well as through getRoot.
     */
    @androidx.annotation.NonNull
    public final RelativeLayout rootContainer;
    @androidx.annotation.NonNull
    public final RelativeLayout popupAgree;
    @androidx.annotation.NonNull
    public final RelativeLayout popupBg;
    @androidx.annotation.NonNull
    public final ProgressBar progressHorizontal;
    @androidx.annotation.NonNull
    public final SwipeRefreshLayout swipeLayout;
    @androidx.annotation.NonNull
    public final ByappsWebView webView;

    private FragmentMainBinding(@androidx.annotation.NonNull RelativeLayout rootView, @androidx.annotation.NonNull AppCompatButton agreeBtn, @androidx.annotation.NonNull ImageView agreeImage, @androidx.annotation.NonNull TabMenu bottomMenu, @androidx.annotation.NonNull AppCompatButton cancelBtn, @androidx.annotation.NonNull LoadingView loadingView, @androidx.annotation.NonNull TextView testDownScriptText, @androidx.annotation.NonNull LinearLayout testLayout, @androidx.annotation.NonNull TextView testShowDeviceText, @androidx.annotation.NonNull RelativeLayout rootContainer, @androidx.annotation.NonNull RelativeLayout popupAgree, @androidx.annotation.NonNull RelativeLayout popupBg, @androidx.annotation.NonNull ProgressBar progressHorizontal, @androidx.annotation.NonNull SwipeRefreshLayout swipeLayout, @androidx.annotation.NonNull ByappsWebView webView) {
        this.rootView = rootView;
        this.agreeBtn = agreeBtn;
        this.agreeImage = agreeImage;
        this.bottomMenu = bottomMenu;
        this.cancelBtn = cancelBtn;
        this.loadingView = loadingView;
        this.testDownScriptText = testDownScriptText;
        this.testLayout = testLayout;
        this.testShowDeviceText = testShowDeviceText;
        this.rootContainer = rootContainer;
        this.popupAgree = popupAgree;
        this.popupBg = popupBg;
        this.progressHorizontal = progressHorizontal;
        this.swipeLayout = swipeLayout;
        this.webView = webView;
    }

    @androidx.annotation.NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static FragmentMainBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies layout parameters during inflation, and it must be non-null when
     * attachToParent is true, because addView is called on it directly.
     */
    @androidx.annotation.NonNull
    public static FragmentMainBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the returned view is the layout root, which bind later
        // casts to RelativeLayout.
        View root = inflater.inflate(R.layout.fragment_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static FragmentMainBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still set to the missing view's ID,
        // which the code after the block uses for the message.
        missingId: {
            id = R.id.agreeBtn;
            AppCompatButton agreeBtn = rootView.findViewById(id);
            if (agreeBtn == null) {
                break missingId;
            }
            id = R.id.agreeImage;
            ImageView agreeImage = rootView.findViewById(id);
            if (agreeImage == null) {
                break missingId;
            }
            id = R.id.bottomMenu;
            TabMenu bottomMenu = rootView.findViewById(id);
            if (bottomMenu == null) {
                break missingId;
            }
            id = R.id.cancelBtn;
            AppCompatButton cancelBtn = rootView.findViewById(id);
            if (cancelBtn == null) {
                break missingId;
            }
            // Several IDs in this layout carry a fragment_main_ prefix that the field names drop,
            // so lookups must use the prefixed ID.
            id = R.id.fragment_main_loadingView;
            LoadingView loadingView = rootView.findViewById(id);
            if (loadingView == null) {
                break missingId;
            }
            id = R.id.fragment_main_test_down_scriptTextView;
            TextView testDownScriptText = rootView.findViewById(id);
            if (testDownScriptText == null) {
                break missingId;
            }
            id = R.id.fragment_main_testLayout;
            LinearLayout testLayout = rootView.findViewById(id);
            if (testLayout == null) {
                break missingId;
            }
            id = R.id.fragment_main_test_show_deviceTextView;
            TextView testShowDeviceText = rootView.findViewById(id);
            if (testShowDeviceText == null) {
                break missingId;
            }
            // The cast happens here, midway through the lookups. A root that is not a
            // RelativeLayout throws ClassCastException before popupAgree and the later IDs are
            // checked, so no missing-ID message is produced for them.
            RelativeLayout rootContainer = (RelativeLayout) rootView;

            id = R.id.popupAgree;
            RelativeLayout popupAgree = rootView.findViewById(id);
            if (popupAgree == null) {
                break missingId;
            }
            id = R.id.popupBg;
            RelativeLayout popupBg = rootView.findViewById(id);
            if (popupBg == null) {
                break missingId;
            }
            id = R.id.progress_horizontal;
            ProgressBar progressHorizontal = rootView.findViewById(id);
            if (progressHorizontal == null) {
                break missingId;
            }
            id = R.id.swipe_layout;
            SwipeRefreshLayout swipeLayout = rootView.findViewById(id);
            if (swipeLayout == null) {
                break missingId;
            }
            // The ID is webview in lower case while the field is webView.
            id = R.id.webview;
            ByappsWebView webView = rootView.findViewById(id);
            if (webView == null) {
                break missingId;
            }
            // Casts rootView again for the private root field; the result is the same object as
            // rootContainer.
            return new FragmentMainBinding((RelativeLayout) rootView, agreeBtn, agreeImage,
                    bottomMenu, cancelBtn, loadingView, testDownScriptText, testLayout,
                    testShowDeviceText, rootContainer, popupAgree, popupBg, progressHorizontal,
                    swipeLayout, webView);
        }
        // Converts the failing ID into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
