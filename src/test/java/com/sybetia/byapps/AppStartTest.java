/*
 * Checks one cold launch from end to end. AppStart.tapIcon starts the main screen, and the
 * settings the app fetched are then compared with what AppServerStandIn serves: the stored device
 * id, the tab menu and channel preferences, the bottom menu labels, the status bar colour and the
 * first URL loaded in the page's web view.
 */
package com.sybetia.byapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * JUnit applies this rule around each test method in the class.
     */
    @Rule
    public final AppStart.OpenService service = new AppStart.OpenService();

    @Test
    public void startAppliesServerSettingsAndLoadsStartPage() throws Exception {
        Activity main = AppStart.tapIcon();
        AppServerStandIn server = AppServerStandIn.start();
        String uid = PrefUtil.getStringPref(main, "app_uid", "");

        // The uid the app stored must be a key in the server's device map, which shows the launch
        // reached the server with this id.
        assertTrue(server.devices.containsKey(uid));
        assertEquals(server.setting("tab_menu_set"), PrefUtil.getStringPref(main, "tab_menu_sets", ""));
        assertEquals(server.setting("channel_id"), PrefUtil.getStringPref(main, "channel_id", ""));
        assertEquals(Arrays.asList("홈", "카테고리", "장바구니", "마이페이지"), AppStart.texts(main.findViewById(R.id.bottomMenu)));
        assertEquals(Color.parseColor("#E53935"), main.getWindow().getStatusBarColor());
        assertEquals(server.setting("homeurl"), shadowOf(AppStart.webView(main.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
