/*
 * Robolectric tests of the main screen. setUp stores a home URL and a three-entry tab menu
 * preference, then builds a plain AppCompatActivity to host the fragments under test. One test
 * attaches MainFragment and checks that its tab menu has one child per entry and that a tap loads
 * that entry's URL in the fragment's WebView. The other test checks the fragment order that
 * MainPagerAdapter gives for one and two pages, and the badge on the landing page.
 */
package com.sybetia.byapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // The field is static, so it is cleared here to keep a value left by an earlier test from
        // reaching this one.
        MainActivity.appContext = null;
        PrefUtil.putStringPref(ctx, "homeurl", "https://shop.test");
        // Entries are split by "{|}", and each entry's label and URL by "{}". The relative
        // "/order/basket.html" is expected to be joined to homeurl (asserted below), while the
        // absolute coupon URL is expected unchanged.
        PrefUtil.putStringPref(ctx, "tab_menu_sets", "홈{}/{}{|}장바구니{}/order/basket.html{|}쿠폰{}https://shop.test/coupon{}");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private MainFragment startMainTab() {
        MainFragment tab = new MainFragment();
        // commitNow attaches the fragment synchronously, so tabMenu and webView exist as soon as
        // this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    @Test
    public void tabMenuIsBuiltFromPrefAndTapLoadsItsUrl() {
        MainFragment tab = startMainTab();

        assertEquals(3, tab.tabMenu.getChildCount());
        assertTrue(AppStart.texts(tab.tabMenu.getChildAt(1)).contains("장바구니"));

        tab.tabMenu.getChildAt(1).performClick();
        assertEquals("https://shop.test/order/basket.html", shadowOf(tab.webView).getLastLoadedUrl());
        tab.tabMenu.getChildAt(2).performClick();
        assertEquals("https://shop.test/coupon", shadowOf(tab.webView).getLastLoadedUrl());
    }

    @Test
    public void pagerHoldsWebTabAloneOrAfterLandingPage() {
        // With a page count of 1, the web fragment is the only page.
        MainPagerAdapter one = new MainPagerAdapter(activity.getSupportFragmentManager(), 1);
        assertEquals(1, one.getCount());
        assertSame(one.getWebFragment(), one.getItem(0));

        // Set before the pager creates the landing page, whose badge is then expected to read "3".
        PrefUtil.putIntPref(ctx, "badge_push", 3);
        activity.setContentView(R.layout.main_viewpager);
        CustomViewPager pager = activity.findViewById(R.id.vpPager);
        MainPagerAdapter two = new MainPagerAdapter(activity.getSupportFragmentManager(), 2);
        pager.setAdapter(two);
        // Running the main looper lets the pager's fragment transactions finish, so the fragments'
        // views exist for the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, two.getCount());
        assertSame(two.getLandingFragment(), two.getItem(0));
        assertSame(two.getWebFragment(), two.getItem(1));
        // The pager starts on the landing page, with the web tab second.
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(two.getWebFragment().webView);
        TextView badge = two.getLandingFragment().getView().findViewById(R.id.navi_right_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
    }
}
