/*
 * Wraps the view tree of the landing fragment layout in one object that holds the RelativeLayout
 * root plus typed references to 27 views looked up by ID. Callers either use one of the two
 * inflate methods, which both end in bind, or pass an already inflated tree straight to bind. bind
 * looks each view up in a fixed order and builds the object only after every lookup has returned a
 * view, so a caller never receives a partly filled binding. A missing ID stops binding with a
 * NullPointerException that names the first absent resource.
 */
package com.sybetia.byapps.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sybetia.byapps.R;

/**
 * Each public field is final and is set only by the private constructor. Only bind calls that
 * constructor, and only after checking each value for null, so every field of a built binding
 * refers to a real view from the same tree.
 */
public final class FragmentLandingBinding implements ViewBinding {
    /**
     * Root of the tree, kept private and exposed through getRoot to satisfy the ViewBinding
     * contract.
     */
    @androidx.annotation.NonNull
    private final RelativeLayout rootView;
    /**
     * Found under the ID LogoImg; the field name and the ID differ in the case of the first
     * letter.
     */
    @androidx.annotation.NonNull
    public final ImageView logoImg;
    @androidx.annotation.NonNull
    public final ImageView btnGuideClose;
    @androidx.annotation.NonNull
    public final ImageView imgGuide;
    @androidx.annotation.NonNull
    public final ImageView landingAlign1;
    @androidx.annotation.NonNull
    public final ImageView landingAlign1H;
    @androidx.annotation.NonNull
    public final ImageView landingAlign2;
    @androidx.annotation.NonNull
    public final ImageView landingAlign2H;
    @androidx.annotation.NonNull
    public final ImageView landingAlign3;
    @androidx.annotation.NonNull
    public final ImageView landingAlign3H;
    @androidx.annotation.NonNull
    public final LinearLayout landingAligns;
    @androidx.annotation.NonNull
    public final RelativeLayout landingAlignsH;
    @androidx.annotation.NonNull
    public final NestedScrollView landingScrollView;
    @androidx.annotation.NonNull
    public final TextView logoTxt;
    @androidx.annotation.NonNull
    public final RelativeLayout naviHeader;
    @androidx.annotation.NonNull
    public final ImageView naviLeft;
    @androidx.annotation.NonNull
    public final TextView naviLeftBadge;
    @androidx.annotation.NonNull
    public final ImageView naviRight;
    @androidx.annotation.NonNull
    public final TextView naviRightBadge;
    @androidx.annotation.NonNull
    public final RelativeLayout reGuide;
    @androidx.annotation.NonNull
    public final RecyclerView recyclerItem;
    @androidx.annotation.NonNull
    public final ViewPager slider;
    @androidx.annotation.NonNull
    public final RelativeLayout sliderParent;
    @androidx.annotation.NonNull
    public final SwipeRefreshLayout swipeLayout;
    @androidx.annotation.NonNull
    public final TabLayout tabLayout;
    @androidx.annotation.NonNull
    public final TextView txtAlignTitle;
    @androidx.annotation.NonNull
    public final TextView txtAlignTitleS;
    @androidx.annotation.NonNull
    public final TextView txtGuide;

    /**
     * Only stores the references and does no checking, because bind has already rejected every
     * null before calling it.
     */
    private FragmentLandingBinding(@androidx.annotation.NonNull RelativeLayout rootView, @androidx.annotation.NonNull ImageView logoImg, @androidx.annotation.NonNull ImageView btnGuideClose, @androidx.annotation.NonNull ImageView imgGuide, @androidx.annotation.NonNull ImageView landingAlign1, @androidx.annotation.NonNull ImageView landingAlign1H, @androidx.annotation.NonNull ImageView landingAlign2, @androidx.annotation.NonNull ImageView landingAlign2H, @androidx.annotation.NonNull ImageView landingAlign3, @androidx.annotation.NonNull ImageView landingAlign3H, @androidx.annotation.NonNull LinearLayout landingAligns, @androidx.annotation.NonNull RelativeLayout landingAlignsH, @androidx.annotation.NonNull NestedScrollView landingScrollView, @androidx.annotation.NonNull TextView logoTxt, @androidx.annotation.NonNull RelativeLayout naviHeader, @androidx.annotation.NonNull ImageView naviLeft, @androidx.annotation.NonNull TextView naviLeftBadge, @androidx.annotation.NonNull ImageView naviRight, @androidx.annotation.NonNull TextView naviRightBadge, @androidx.annotation.NonNull RelativeLayout reGuide, @androidx.annotation.NonNull RecyclerView recyclerItem, @androidx.annotation.NonNull ViewPager slider, @androidx.annotation.NonNull RelativeLayout sliderParent, @androidx.annotation.NonNull SwipeRefreshLayout swipeLayout, @androidx.annotation.NonNull TabLayout tabLayout, @androidx.annotation.NonNull TextView txtAlignTitle, @androidx.annotation.NonNull TextView txtAlignTitleS, @androidx.annotation.NonNull TextView txtGuide) {
        this.rootView = rootView;
        this.logoImg = logoImg;
        this.btnGuideClose = btnGuideClose;
        this.imgGuide = imgGuide;
        this.landingAlign1 = landingAlign1;
        this.landingAlign1H = landingAlign1H;
        this.landingAlign2 = landingAlign2;
        this.landingAlign2H = landingAlign2H;
        this.landingAlign3 = landingAlign3;
        this.landingAlign3H = landingAlign3H;
        this.landingAligns = landingAligns;
        this.landingAlignsH = landingAlignsH;
        this.landingScrollView = landingScrollView;
        this.logoTxt = logoTxt;
        this.naviHeader = naviHeader;
        this.naviLeft = naviLeft;
        this.naviLeftBadge = naviLeftBadge;
        this.naviRight = naviRight;
        this.naviRightBadge = naviRightBadge;
        this.reGuide = reGuide;
        this.recyclerItem = recyclerItem;
        this.slider = slider;
        this.sliderParent = sliderParent;
        this.swipeLayout = swipeLayout;
        this.tabLayout = tabLayout;
        this.txtAlignTitle = txtAlignTitle;
        this.txtAlignTitleS = txtAlignTitleS;
        this.txtGuide = txtGuide;
    }

    /**
     * Returns the RelativeLayout that bind received and cast, which is the exact view passed to
     * bind or created by inflate.
     */
    @androidx.annotation.NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching. With a null parent the inflater has nothing to
     * build layout parameters from, so the root's own layout_ attributes take effect only once the
     * root is added to a container.
     */
    @androidx.annotation.NonNull
    public static FragmentLandingBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: when attachToParent is true, parent must not be null, because parent.addView
     * is called on it directly and a null parent throws NullPointerException there.
     */
    @androidx.annotation.NonNull
    public static FragmentLandingBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false, so the inflater uses parent only to create matching
        // layout parameters for the root. The call therefore returns the layout root itself rather
        // than parent, and attaching is done by hand below.
        View root = inflater.inflate(R.layout.fragment_landing, parent, false);
        // The root is added before bind runs. bind searches from the root downward, so attaching
        // does not change which views are found.
        if (attachToParent) {
            parent.addView(root);
        }
        // If bind throws and attachToParent was true, the root has already been added to parent.
        return bind(root);
    }

    /**
     * Accepts a tree inflated elsewhere. rootView must be a RelativeLayout: the final constructor
     * call casts it, and any other type throws ClassCastException, but only after all 27 lookups
     * have succeeded.
     */
    @androidx.annotation.NonNull
    public static FragmentLandingBinding bind(@androidx.annotation.NonNull View rootView) {
        // Holds the ID of the current lookup. Because it is assigned before each findViewById,
        // after a break it still names the view that was missing.
        int id;
        // Labeled block used as the single exit for all failed lookups. Each null result breaks
        // out to the error code after the block, while full success returns from inside it, so the
        // code after the block runs only on failure.
        missingId: {
            // Lookups run in this fixed order and stop at the first null, so when several IDs are
            // absent only the earliest is reported. For example, if both btnGuideClose and
            // txtGuide are missing, the message names btnGuideClose.
            id = R.id.LogoImg;
            // findViewById checks rootView and then its descendants and returns the first view
            // with the ID. The result is assigned to ImageView without a type check, so a view of
            // another type under this ID fails with ClassCastException instead of the missing-view
            // message.
            ImageView logoImg = rootView.findViewById(id);
            if (logoImg == null) {
                break missingId;
            }
            id = R.id.btnGuideClose;
            ImageView btnGuideClose = rootView.findViewById(id);
            if (btnGuideClose == null) {
                break missingId;
            }
            id = R.id.imgGuide;
            ImageView imgGuide = rootView.findViewById(id);
            if (imgGuide == null) {
                break missingId;
            }
            id = R.id.landingAlign_1;
            ImageView landingAlign1 = rootView.findViewById(id);
            if (landingAlign1 == null) {
                break missingId;
            }
            id = R.id.landingAlign_1_h;
            ImageView landingAlign1H = rootView.findViewById(id);
            if (landingAlign1H == null) {
                break missingId;
            }
            id = R.id.landingAlign_2;
            ImageView landingAlign2 = rootView.findViewById(id);
            if (landingAlign2 == null) {
                break missingId;
            }
            id = R.id.landingAlign_2_h;
            ImageView landingAlign2H = rootView.findViewById(id);
            if (landingAlign2H == null) {
                break missingId;
            }
            id = R.id.landingAlign_3;
            ImageView landingAlign3 = rootView.findViewById(id);
            if (landingAlign3 == null) {
                break missingId;
            }
            id = R.id.landingAlign_3_h;
            ImageView landingAlign3H = rootView.findViewById(id);
            if (landingAlign3H == null) {
                break missingId;
            }
            id = R.id.landingAligns;
            LinearLayout landingAligns = rootView.findViewById(id);
            if (landingAligns == null) {
                break missingId;
            }
            id = R.id.landingAligns_h;
            RelativeLayout landingAlignsH = rootView.findViewById(id);
            if (landingAlignsH == null) {
                break missingId;
            }
            id = R.id.landingScrollView;
            NestedScrollView landingScrollView = rootView.findViewById(id);
            if (landingScrollView == null) {
                break missingId;
            }
            id = R.id.logoTxt;
            TextView logoTxt = rootView.findViewById(id);
            if (logoTxt == null) {
                break missingId;
            }
            id = R.id.naviHeader;
            RelativeLayout naviHeader = rootView.findViewById(id);
            if (naviHeader == null) {
                break missingId;
            }
            id = R.id.navi_left;
            ImageView naviLeft = rootView.findViewById(id);
            if (naviLeft == null) {
                break missingId;
            }
            id = R.id.navi_left_badge;
            TextView naviLeftBadge = rootView.findViewById(id);
            if (naviLeftBadge == null) {
                break missingId;
            }
            id = R.id.navi_right;
            ImageView naviRight = rootView.findViewById(id);
            if (naviRight == null) {
                break missingId;
            }
            id = R.id.navi_right_badge;
            TextView naviRightBadge = rootView.findViewById(id);
            if (naviRightBadge == null) {
                break missingId;
            }
            id = R.id.reGuide;
            RelativeLayout reGuide = rootView.findViewById(id);
            if (reGuide == null) {
                break missingId;
            }
            // The ID is spelled recylerItem while the field is recyclerItem; the layout must
            // define the ID with that spelling for this lookup to succeed.
            id = R.id.recylerItem;
            RecyclerView recyclerItem = rootView.findViewById(id);
            if (recyclerItem == null) {
                break missingId;
            }
            id = R.id.slider;
            ViewPager slider = rootView.findViewById(id);
            if (slider == null) {
                break missingId;
            }
            id = R.id.sliderParent;
            RelativeLayout sliderParent = rootView.findViewById(id);
            if (sliderParent == null) {
                break missingId;
            }
            id = R.id.swipe_layout;
            SwipeRefreshLayout swipeLayout = rootView.findViewById(id);
            if (swipeLayout == null) {
                break missingId;
            }
            id = R.id.tab_layout;
            TabLayout tabLayout = rootView.findViewById(id);
            if (tabLayout == null) {
                break missingId;
            }
            id = R.id.txtAlignTitle;
            TextView txtAlignTitle = rootView.findViewById(id);
            if (txtAlignTitle == null) {
                break missingId;
            }
            id = R.id.txtAlignTitleS;
            TextView txtAlignTitleS = rootView.findViewById(id);
            if (txtAlignTitleS == null) {
                break missingId;
            }
            id = R.id.txtGuide;
            TextView txtGuide = rootView.findViewById(id);
            if (txtGuide == null) {
                break missingId;
            }
            // Reached only when every lookup returned a view. The cast of rootView is the last
            // step that can fail, throwing ClassCastException if the layout root is not a
            // RelativeLayout.
            return new FragmentLandingBinding((RelativeLayout) rootView, logoImg, btnGuideClose,
                    imgGuide, landingAlign1, landingAlign1H, landingAlign2, landingAlign2H,
                    landingAlign3, landingAlign3H, landingAligns, landingAlignsH, landingScrollView,
                    logoTxt, naviHeader, naviLeft, naviLeftBadge, naviRight, naviRightBadge,
                    reGuide, recyclerItem, slider, sliderParent, swipeLayout, tabLayout,
                    txtAlignTitle, txtAlignTitleS, txtGuide);
        }
        // getResourceName turns the numeric ID into its full resource name, of the form
        // package:type/entry, so the message shows a readable name instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means callers never hold a binding with an absent
        // view; they must either change the layout or catch this exception to continue.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
