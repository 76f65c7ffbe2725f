package com.sybetia.byapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The main tab, recording what its web view hands it. */
    public static class RecordingMainFragment extends MainFragment {
        final List<String> handled = new ArrayList<>();

        @Override
        public void handleUrl(String path, boolean isForceMain) {
            handled.add(path);
        }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> toLogin = new ArrayList<>();
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        MainActivity.appContext = null;
        PrefUtil.putStringPref(ctx, "homeurl", "https://shop.test");
        PrefUtil.putStringPref(ctx, "tab_menu_sets", "홈{}/{}{|}장바구니{}/order/basket.html{|}쿠폰{}https://shop.test/coupon{}");
        ByappsUtils.userInfo = new LoginManager(ctx) {
            @Override
            public void handleOverrideUrl(String url) {
                toLogin.add("override:" + url);
            }

            @Override
            public void handleLoginResult(String result) {
                toLogin.add("result:" + result);
            }
        };
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private RecordingMainFragment startMainTab() {
        RecordingMainFragment tab = new RecordingMainFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    @Test
    public void tabMenuIsBuiltFromPrefAndTapLoadsItsUrl() {
        MainFragment tab = startMainTab();

        assertEquals(3, tab.tabMenu.getChildCount());
        assertTrue(texts(tab.tabMenu.getChildAt(1)).contains("장바구니"));

        tab.tabMenu.getChildAt(1).performClick();
        assertEquals("https://shop.test/order/basket.html", shadowOf(tab.webView).getLastLoadedUrl());
        tab.tabMenu.getChildAt(2).performClick();
        assertEquals("https://shop.test/coupon", shadowOf(tab.webView).getLastLoadedUrl());
    }

    @Test
    public void appLinksGoToMainTabAndAuthLinksToLoginManager() {
        RecordingMainFragment tab = startMainTab();
        WebViewClient client = shadowOf(tab.webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(tab.webView, "byapps://bannerLink?77"));
        assertTrue(client.shouldOverrideUrlLoading(tab.webView, "https://shop.test/exec/login?auth_string=abc&redirect_url=%2F"));
        assertFalse(client.shouldOverrideUrlLoading(tab.webView, "https://shop.test/product/1"));

        assertEquals(1, tab.handled.size());
        assertEquals("byapps://bannerLink?77", tab.handled.get(0));
        assertEquals(1, toLogin.size());
        assertEquals("override:https://shop.test/exec/login?auth_string=abc&redirect_url=%2F", toLogin.get(0));
    }

    @Test
    public void pageScriptReportsLoginResultThroughBridge() {
        MainFragment tab = startMainTab();
        Object bridge = shadowOf(tab.webView).getJavascriptInterface(ByappsWebView.JS_LOGIN_NAME);

        ((ByappsWebView.LoginBridge) bridge).handleLoginResult("{\"result\":\"Y\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("result:{\"result\":\"Y\"}", toLogin.get(0));
    }

    @Test
    public void pagerHoldsWebTabAloneOrAfterLandingPage() {
        MainPagerAdapter one = new MainPagerAdapter(activity.getSupportFragmentManager(), 1);
        assertEquals(1, one.getCount());
        assertSame(one.getWebFragment(), one.getItem(0));

        PrefUtil.putIntPref(ctx, "badge_push", 3);
        activity.setContentView(R.layout.main_viewpager);
        CustomViewPager pager = activity.findViewById(R.id.vpPager);
        MainPagerAdapter two = new MainPagerAdapter(activity.getSupportFragmentManager(), 2);
        pager.setAdapter(two);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, two.getCount());
        assertSame(two.getLandingFragment(), two.getItem(0));
        assertSame(two.getWebFragment(), two.getItem(1));
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(two.getWebFragment().webView);
        TextView badge = two.getLandingFragment().getView().findViewById(R.id.navi_right_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
        }
        return sb.toString();
    }
}
