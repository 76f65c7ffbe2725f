/*
 * Runs the jobs of the main screen and the in-app browser through full launches against
 * AppServerStandIn. start lays server settings, marks a new process and taps the icon. The tests
 * then play the page, the user, the launcher, notifications and system services through
 * Robolectric shadows. setUp saves the server settings, turns the expiry check off and drops this
 * device's push state; tearDown restores the settings and turns the rooting check off. idle moves
 * only the looper's clock, while await also sleeps so that background replies can land.
 */
package com.sybetia.byapps;

import static com.sybetia.byapps.AppStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** Jobs of the main screen and the in-app browser, from the app's start with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * The device id every test expects in app_uid. It is also the key into the server's device,
     * push state and session maps.
     */
    private static final String UID = "5f2c9a1e7b3d4c60";
    private AppServerStandIn server;
    /**
     * A copy of the server settings taken before any change. tearDown restores from it, and
     * expiredServiceDialogEndsTheApp reads the default expire value from it.
     */
    private final Properties saved = new Properties();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppServerStandIn.start();
        // The copy is taken before expire is changed, so tearDown restores the original expire as
        // well.
        saved.putAll(server.settings);
        server.settings.setProperty("expire", "N"); // the jobs run behind the expiry check
        // With this device's entry gone, tests can wait for containsKey as the sign that a new
        // consent answer arrived.
        server.settingsServer.pushStates.remove(UID);
    }

    @After
    public void tearDown() {
        // clear followed by putAll removes keys a test added as well as restoring the ones it
        // changed.
        server.settings.clear();
        server.settings.putAll(saved);
        AppConfig.checkRooting = false;
    }

    private MainActivity start(String... settings) throws Exception {
        // Settings are laid as key, value pairs. They are not undone between two start calls in
        // one test, so a later start builds on the earlier ones.
        for (int i = 0; i < settings.length; i += 2) server.settings.setProperty(settings[i], settings[i + 1]);
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // On a repeat launch the cached applogData gets a trailing space. The launch is then
        // awaited until the stored value no longer ends in it, meaning the new reply replaced it.
        // A first launch has nothing cached and does not wait.
        String cached = PrefUtil.getStringPref(ctx, "applogData", "");
        // a later launch: the cached reply is marked so that the wait below sees the new one stored
        if (!cached.isEmpty()) PrefUtil.putStringPref(ctx, "applogData", cached + " ");
        // Marks the launch as a new process so that the start phase runs again.
        ByappsApplication.isRunning = true; // a new process: the start phase
        main = (MainActivity) AppStart.tapIcon();
        if (!cached.isEmpty()) await(() -> !PrefUtil.getStringPref(ctx, "applogData", "").endsWith(" "));
        return main;
    }

    private static void idle(long ms) {
        // Moves only the looper's clock. No real time passes, so replies from other threads need
        // await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round runs every due main-looper task, then sleeps 25 ms. After 200 rounds, about 5
        // s, the final assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private WebView web() {
        // The web view of the tab currently shown.
        return main.currentTab.webView;
    }

    private static View dialogView(int id) {
        // Searches only the most recent dialog, so the dialog under test must be the last one
        // shown.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The splash runs its time while the main screen is stopped behind it, as on a device. */
    private void runSplash() throws Exception {
        // Takes the splash intent from main's started activities. Main is paused and stopped
        // before the splash starts.
        Intent splash = next(main, SplashActivity.class);
        AppStart.launched.pause().stop();
        Activity shown = AppStart.start(splash);
        // The clock passes splash_showtime seconds plus 100 ms (2100 ms with the default of 2),
        // and the splash must have finished by then. Main is then restarted and resumed.
        idle(PrefUtil.getIntPref(main, "splash_showtime", 2) * 1000L + 100);
        assertTrue(shown.isFinishing());
        AppStart.launched.restart().resume();
    }


    @Test
    public void startKeepsDeviceIdCookieAndInjectScript() throws Exception {
        start();
        // The uid is stored at launch. inject_js_set arrives with a later reply, so it is awaited,
        // and 600 ms more lets the tab inject it.
        assertEquals(UID, PrefUtil.getStringPref(main, "app_uid", ""));
        await(() -> PrefUtil.getStringPref(main, "inject_js_set", "").startsWith("window.__byappsHost=\"cafe24\""));
        idle(600);
        assertTrue(main.currentTab.webView.injectScriptLatest);
        start(); // the first run knows no shop host yet: the cookie goes to the home URL's host from the next start on
        assertTrue(CookieManager.getInstance().getCookie(server.setting("homeurl")).contains("bars_uuid=" + UID));
    }

    @Test
    public void splashEndAsksPushConsentAndAnswerGoesToServer() throws Exception {
        start();
        // The end of the splash brings the push consent dialog. Agreeing sends message 1 for this
        // device and stores today as the check date.
        runSplash();
        assertEquals(getString(R.string.agree), text(dialogView(R.id.dialog_ok)));
        dialogView(R.id.dialog_ok).performClick();
        await(() -> server.settingsServer.pushStates.containsKey(UID));
        assertEquals("1", server.settingsServer.pushStates.get(UID).get("message"));
        assertEquals(ByappsUtils.getTodayDate(), PrefUtil.getStringPref(main, "pushAgreeCheckDate", ""));
    }

    /** Play's install referrer service: it answers the referrer the store link carried. */
    private static void playReferrer(String referrer) throws Exception {
        // Registers a package with the service's name, an intent filter for its bind action, and a
        // binder whose c override answers a bundle holding install_referrer. The app's referrer
        // client therefore connects to this binder.
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo play = new PackageInfo();
        play.packageName = service.getPackageName();
        play.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(play);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            public Bundle c(Bundle in) {
                Bundle out = new Bundle();
                out.putString("install_referrer", referrer);
                return out;
            }
        });
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void firstKoreanRunShowsNoticeThenReferrersPageAndServerStyledConsent() throws Exception {
        // The referrer carries an openurl. After the notice is confirmed the page loads that URL,
        // and app_refer_openurl is emptied so it is used once.
        playReferrer("utm_source=blog&openurl=" + Uri.encode(server.url + "/shop/event.html"));
        // push_type custom shows consent as the popupAgree view on the main screen, with button
        // text from the server.
        start("push_type", "custom");
        runSplash();
        Intent notice = next(main, NoticeActivity.class);
        Activity shown = AppStart.start(notice);
        shown.findViewById(R.id.confirmBtn).performClick();
        assertFalse(PrefUtil.getStringPref(main, "notice_confirm", "").isEmpty());
        // The notice's result is handed to main as RESULT_OK, as the platform does when the notice
        // closes.
        shadowOf(main).receiveResult(notice, Activity.RESULT_OK, null);
        idle(100);
        assertEquals(server.url + "/shop/event.html", shadowOf(web()).getLastLoadedUrl());
        assertEquals("", PrefUtil.getStringPref(main, "app_refer_openurl", "-"));

        assertEquals(View.VISIBLE, main.findViewById(R.id.popupAgree).getVisibility());
        assertEquals(server.setting("push_agree_no_text"), text(main.findViewById(R.id.cancelBtn)));
        main.findViewById(R.id.cancelBtn).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.popupAgree).getVisibility());
        await(() -> server.settingsServer.pushStates.containsKey(UID));
        assertEquals("0", server.settingsServer.pushStates.get(UID).get("message"));
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void noticeAskedWhenTheSplashEndsBeforeTheMainScreenStops() throws Exception {
        // With a showtime of 0 the splash ends while main is still started. next must still find
        // the notice's start.
        start("splash_showtime", "0");
        AppStart.start(next(main, SplashActivity.class)); // the main screen is still started behind it
        idle(100);
        next(main, NoticeActivity.class);
    }

    @Test
    public void updateTypeChosenFromReplyAndStoreListingOpens() throws Exception {
        // Each forceupdate type shows the update dialog with the new version. force1 hides cancel,
        // force2 labels it quit, and N labels it no. OK opens the store listing; starts without
        // data are skipped to reach it.
        for (String type : Arrays.asList("force1", "force2", "N")) {
            start("updatever", "2.0", "forceupdate", type);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(text(dialog.findViewById(R.id.dialog_message)).contains("2.0"));
            View cancel = dialog.findViewById(R.id.dialog_cancel);
            String second = type.equals("force1") ? null : getString(type.equals("force2") ? R.string.quit : android.R.string.no);
            assertEquals(second == null, cancel.getVisibility() == View.GONE);
            if (second != null) assertEquals(second, text(cancel));
            dialog.findViewById(R.id.dialog_ok).performClick();
            Intent store = shadowOf(main).getNextStartedActivity();
            while (store.getData() == null) store = shadowOf(main).getNextStartedActivity();
            assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        }
        // Cancel on the last dialog, type N, leaves the app running.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertFalse(main.isFinishing());
    }

    private void alertEndsApp(int message) {
        // The dialog must show the given message and must not be cancelable. Clicking OK and
        // running the looper must finish main.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(getString(message), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredServiceDialogEndsTheApp() throws Exception {
        // Sets expire back to the server's default, which overrides the N from setUp.
        start("expire", saved.getProperty("expire")); // the stand-in's default
        alertEndsApp(R.string.service_end);
    }

    @Test
    public void rootedDeviceIsRefusedWhenConfigAsks() throws Exception {
        // checkRooting is static, so tearDown turns it off again. The test-keys build tags are
        // what make this launch show the rooting dialog.
        AppConfig.checkRooting = true;
        ShadowBuild.setTags("test-keys");
        start();
        alertEndsApp(R.string.rooting_check);
    }

    @Test
    public void shortcutsFromSettingsOpenTheirPageInTheWebTab() throws Exception {
        // Rows are split by {|} and fields by {}, as label then link, and {server} ends up as the
        // server URL. The middle row has an empty link.
        start("appshortcut", "장바구니{}{server}/shop/basket.html{|}이벤트{}{|}쿠폰{}{server}/shop/coupon.html");
        List<ShortcutInfo> shortcuts = main.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(2, shortcuts.size()); // the row without a link makes none
        assertEquals("장바구니", shortcuts.get(0).getShortLabel().toString());
        // the app ended; the launcher starts it from the shortcut
        main.finish();
        ByappsApplication.isRunning = true;
        // A cold start from the shortcut's intent loads its page once the start has run. A running
        // app gets the next shortcut through onNewIntent and loads it at once.
        main = (MainActivity) AppStart.start(shortcuts.get(0).getIntent());
        idle(100);
        assertEquals(server.url + "/shop/basket.html", shadowOf(web()).getLastLoadedUrl());
        main.onNewIntent(shortcuts.get(1).getIntent()); // the app runs: the launcher hands it the shortcut
        assertEquals(server.url + "/shop/coupon.html", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void feedTabAndFeedLinkOpenAsServerPages() throws Exception {
        // The tab whose link is the news_feed API opens in the in-app browser instead of the tab,
        // and opening it zeroes badge_news. A coupon API link from the page also opens there, with
        // a top bar, while the main page stays on the home tab's URL.
        start("newnews", "5", "tab_menu_set", "홈{}{server}/shop/index.html{}{|}소식{}{server}/API6.1/news_feed.php{}");
        main.currentTab.tabMenu.getChildAt(1).performClick();
        Intent feed = next(main, WebviewActivity.class);
        assertEquals(server.url + "/API6.1/news_feed.php", feed.getStringExtra("url"));
        AppStart.start(feed);
        assertEquals(0, (int) PrefUtil.getIntPref(main, "badge_news", -1));
        assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), server.url + "/API6.1/app_coupon.php"));
        assertTrue(next(main, WebviewActivity.class).getBooleanExtra("isTopbar", false));
        assertEquals(server.url + "/shop/index.html", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void retargetNotificationTappedAtLaunchOpensItsPageAfterTheStart() throws Exception {
        start();
        // The notification is built by the app's own sendNotification with type retarget and the
        // cart link. The 3 passed here reappears as rtn=3 on the page that opens.
        String cart = server.url + "/API6.1/app_retarget_cart.php", home = server.setting("homeurl");
        ByappsUtils.pushManager.sendNotification(main, "retarget", "코트", "", "아직 있어요", "", "", cart, "", "R1", 3, null, "");
        List<Notification> shown = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications();
        Intent tap = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
        main.finish(); // the app ended; the tap starts it
        ByappsApplication.isRunning = true;
        // The tap's content intent starts main cold with NEW_TASK. AppStart.launched is pointed at
        // this start so that runSplash pauses and restarts it.
        main = (MainActivity) AppStart.start(tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AppStart.launched = AppStart.started;
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie(home)).contains("bars_vcode=")); // it waits for the start's end
        runSplash();
        // 1.5 s after the splash, the cart page opens in the browser with rtn=3 and the entry code
        // starts with retarget_. The bars_vcode cookie is then set, and the main page stays home.
        idle(1500);
        assertEquals(cart + "?rtn=3", next(main, WebviewActivity.class).getStringExtra("url"));
        assertTrue(((ByappsApplication) main.getApplication()).entryCode.startsWith("retarget_"));
        assertTrue(CookieManager.getInstance().getCookie(home).contains("bars_vcode="));
        assertEquals(home, shadowOf(web()).getLastLoadedUrl());
    }


    @Test
    public void splashBannerClickIsReportedAndOpensItsPage() throws Exception {
        // The spop settings define start banner 7, which opens after 1.1 s. A click loads its page
        // in main, closes the banner, reports op click_pop with idx 7 to app_popup, and sets the
        // entry code pop_7.
        start("spop_idx", "7", "spop_img", "{server}/shop/banner.png", "spop_url", "{server}/shop/event.html");
        idle(1100);
        Activity banner = AppStart.start(next(main, PopBannerRollingActivity.class));
        banner.findViewById(R.id.img).performClick();
        assertEquals(server.url + "/shop/event.html", shadowOf(web()).getLastLoadedUrl());
        assertTrue(banner.isFinishing());
        await(() -> server.popups.calls.containsKey("app_popup"));
        assertEquals("7", server.popups.calls.get("app_popup").get(0).get("idx"));
        assertEquals("click_pop", server.popups.calls.get("app_popup").get(0).get("op"));
        assertEquals("pop_7", ((ByappsApplication) main.getApplication()).entryCode);
        // the API pages of the in-app browser get the session the click opened
        await(() -> ByappsUtils.getCookiePref(main, "cookie").startsWith("PHPSESSID="));
        // Once the click's PHPSESSID is saved, an API page opened in the browser carries the
        // session id the server gave this device.
        main.openPopup(server.url + "/API6.1/news_feed.php");
        AppStart.start(next(main, WebviewActivity.class));
        assertTrue(CookieManager.getInstance().getCookie(server.url).contains("PHPSESSID=" + server.popups.sessions.get(UID)));
    }

    @Test
    public void appPopupClosesForToday() throws Exception {
        // appopup Y opens app_popup.php in the browser 1.1 s after start. Its close-for-today
        // button finishes the page and stores today in notToday.
        start("appopup", "Y");
        idle(1100);
        Intent popup = next(main, WebviewActivity.class);
        assertEquals(server.url + "/API6.1/app_popup.php", popup.getStringExtra("url"));
        Activity page = AppStart.start(popup);
        assertEquals(View.VISIBLE, page.findViewById(R.id.closeTodayBtn).getVisibility());
        page.findViewById(R.id.closeTodayBtn).performClick();
        assertTrue(page.isFinishing());
        assertEquals(ByappsUtils.getTodayDate(), PrefUtil.getStringPref(main, "notToday", ""));
    }

    /** Presses Back until the exit step runs (a press after 2 s only shows the toast again). */
    private void exitStep() {
        // Toasts are counted to tell the presses apart. If the first press only raised the back
        // toast, a second press performs the exit step.
        int toasts = ShadowToast.shownToastCount();
        main.onBackPressed();
        if (ShadowToast.shownToastCount() > toasts) main.onBackPressed();
    }

    @Test
    public void backTwiceAsksThenEnds() throws Exception {
        start();
        // The first press only shows the toast. The second shows the confirm dialog, and OK
        // finishes main.
        main.onBackPressed();
        assertEquals(getString(R.string.back_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        dialogView(R.id.dialog_ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitOrderIsBannerThenFinishPopupThenConfirmThenPlainFinish() throws Exception {
        // Exit steps run in order: first the banner from app_finish_popup.php, then the finish
        // popup, whose close button reads quit and which Back does not close, then the confirm
        // dialog. Cancel on the dialog keeps the app.
        start("epop_idx", "9", "epop_img", "{server}/shop/bye.png", "epop_url", "{server}/shop/bye.html", "finish_app_popup", "Y");
        exitStep();
        assertEquals(server.url + "/API6.1/app_finish_popup.php", next(main, PopBannerRollingActivity.class).getStringExtra("apiurl"));
        exitStep();
        Activity finishPopup = AppStart.start(next(main, WebviewActivity.class));
        assertEquals(getString(R.string.quit), text(finishPopup.findViewById(R.id.closePopBtn)));
        finishPopup.onBackPressed();
        assertFalse(finishPopup.isFinishing());
        exitStep();
        assertEquals(String.format(getString(R.string.back_finish_popup), getString(R.string.app_name)), text(dialogView(R.id.dialog_message)));
        dialogView(R.id.dialog_cancel).performClick();
        assertFalse(main.isFinishing());

        // Laid on top of the earlier settings, these remove the banner and both popups, so a
        // single exit step finishes at once.
        start("finish_popup", "N", "epop_idx", "", "finish_app_popup", "N");
        exitStep();
        assertTrue(main.isFinishing());
    }


    @Test
    public void schemesFromThePageAreRouted() throws Exception {
        start();
        WebView web = web();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // byapps links are handled by the app. js_ runs the rest as script, clearCache clears the
        // cache and shows a toast, deBug shows the debugging toast, and showSettings opens
        // settings. shop.test/event/1 is loaded as https.
        assertTrue(client.shouldOverrideUrlLoading(web, "byapps://js_history.back()"));
        assertEquals("history.back()", shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(client.shouldOverrideUrlLoading(web, "byapps://clearCache"));
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals(getString(R.string.clear_cache), ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "byapps://deBug"));
        assertEquals("Debugging Enabled", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, "byapps://showSettings"));
        next(main, SettingsActivity.class);
        assertTrue(client.shouldOverrideUrlLoading(web, "byapps://shop.test/event/1"));
        assertEquals("https://shop.test/event/1", shadowOf(web).getLastLoadedUrl());
        // A page of the server's own site is left to the web view.
        assertFalse(client.shouldOverrideUrlLoading(web, server.url + "/shop/item.html"));
        // The last load left a shop.test page in the web view, so the next deBug comes from
        // another site and raises no toast.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(client.shouldOverrideUrlLoading(web, "byapps://deBug")); // from another site's page: nothing
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(client.shouldOverrideUrlLoading(web, "byapps://bannerLink")); // no banner number: nothing to count
    }

    @Test
    public void pageLocksSwipeAndRotationRelaysTabs() throws Exception {
        start();
        // A down event at (1,1). The pager takes it until the page locks swiping through the
        // bridge.
        MotionEvent down = MotionEvent.obtain(0, 0, 0, 1, 1, 0);
        assertTrue(main.viewPager.onTouchEvent(down));
        ((MainActivity.JsBridge) shadowOf(web()).getJavascriptInterface(ByappsWebView.JS_BRIDGE_NAME)).setActivityLocked(true);
        assertFalse(main.viewPager.onTouchEvent(down));

        View firstTab = main.currentTab.tabMenu.getChildAt(0);
        // The display is rotated and a landscape configuration is delivered. The web view records
        // landscape, and after 500 ms the tab menu is rebuilt, so its first child is a new view.
        shadowOf(main.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        AppStart.launched.configurationChange(land);
        assertTrue(main.currentTab.webView.isLandscape);
        idle(500);
        assertTrue(firstTab != main.currentTab.tabMenu.getChildAt(0));
    }

    @Test
    public void pageScriptSetsAuidSentWithTheNextLog() throws Exception {
        start();
        ((MainActivity.JsBridge) shadowOf(web()).getJavascriptInterface(ByappsWebView.JS_BRIDGE_NAME)).setAUID("au-77", 1200L);
        // setAUID stores the elapsed time at once. The id itself goes out with the next init log
        // and is read from the server's device record.
        assertEquals(1200L, (long) PrefUtil.getLongPref(main, "elapseTime", 0L));
        // The trailing space marks the cached reply, so the wait below sees the reply to this
        // sendInitData.
        PrefUtil.putStringPref(main, "applogData", PrefUtil.getStringPref(main, "applogData", "") + " ");
        main.sendInitData();
        await(() -> !PrefUtil.getStringPref(main, "applogData", "").endsWith(" ")); // its reply is handled here, not in the next test
        assertEquals("au-77", server.devices.get(UID).get("enliple_au_id"));
    }

    /** The platform's parseResult (Robolectric's web view has no provider for it). */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Gives the single chosen uri only for RESULT_OK with data; otherwise it gives null.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void chosenFileGoesBackToThePage() throws Exception {
        start();
        // A one-slot array lets the lambda hand back what the page callback received.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> page = uris -> got[0] = uris;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // The chooser is started for a result. Returning a content uri with RESULT_OK delivers it
        // to the page callback through parseResult.
        shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), page, params);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, got[0][0]);
    }


    @Test
    public void feedOpensWithServerTitleColoursAndAuthorization() throws Exception {
        // settings_menu gives the news page its title and navi_set colours the top bar, so the
        // title shows the server's text in a non-default colour. The feed loads with an
        // Authorization header that starts with aid=.
        start("settings_menu", "news{}새소식", "navi_set", "#1E88E5");
        main.openPopup(server.url + "/API6.1/news_feed.php");
        Activity feed = AppStart.start(next(main, WebviewActivity.class));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.topBar).getVisibility());
        TextView title = feed.findViewById(R.id.topBartitle);
        assertEquals("새소식", title.getText().toString());
        assertTrue(title.getCurrentTextColor() != main.getColor(R.color.text_default));
        WebView web = feed.findViewById(R.id.webview);
        assertEquals(server.url + "/API6.1/news_feed.php", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization").startsWith("aid="));

        ((WebviewActivity) feed).handleUrl("byapps://shop.test/notice");
        // In the browser, a byapps link loads as http.
        assertEquals("http://shop.test/notice", shadowOf(web).getLastLoadedUrl());
        // a window the page opened: Back closes it first
        Message open = Message.obtain(new Handler(Looper.getMainLooper()), () -> { });
        open.obj = web.new WebViewTransport();
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, open);
        feed.onBackPressed();
        assertEquals("self.close()", shadowOf(((ByappsWebView) web).popupWebView).getLastEvaluatedJavascript());
        ((ByappsWebView) web).closePopupWindow();
        shadowOf(web).setCanGoBack(true);
        feed.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        feed.onBackPressed();
        assertTrue(feed.isFinishing());
    }

    @Test
    public void tabBadgesFromSettingsAndEachFeedClearsItsOwn() throws Exception {
        start("newnews", "5", "newcoupon", "6", "newpush", "7", "newpushapp", "8", "tab_menu_set", "홈{}{server}/shop/index.html{}{|}소식{}{server}/API6.1/news_feed.php{}");
        // The four counts give the feed tab a single badge shown as 1. Each badge pref holds 1,
        // not its count, and opening a feed zeroes only its own pref. After feed i is opened, the
        // feeds up to i read 0 and the rest still read 1.
        assertEquals(Arrays.asList("홈", "소식", "1"), AppStart.texts(main.currentTab.tabMenu));
        String[][] feeds = {{"push_feed.php", "badge_push"}, {"push_feed_apptalk.php", "badge_push_app"},
                {"news_feed.php", "badge_news"}, {"app_coupon.php", "badge_coupon"}};
        for (int i = 0; i < feeds.length; i++) {
            main.openPopup(server.url + "/API6.1/" + feeds[i][0]);
            AppStart.start(next(main, WebviewActivity.class));
            for (int j = 0; j < feeds.length; j++) {
                assertEquals(feeds[j][1], j <= i ? 0 : 1, (int) PrefUtil.getIntPref(main, feeds[j][1], -1));
            }
        }
    }

    @Test
    public void settingsLinkOpensBrowserWithBottomBar() throws Exception {
        // The link row comes after two empty rows and is found by its type. It opens the browser
        // with a bottom bar of prev, next, reload and close: reload reloads once and close
        // finishes the browser.
        start("settings_links", "{|}{|}고객 게시판{}{server}/shop/board.html");
        shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "byapps://showSettings");
        Activity settings = AppStart.start(next(main, SettingsActivity.class));
        ListView rows = settings.findViewById(R.id.listview);
        int row = 0;
        while (!"link".equals(((Map<?, ?>) rows.getAdapter().getItem(row)).get("type"))) row++;
        shadowOf(rows).performItemClick(row);
        Activity browser = AppStart.start(next(settings, WebviewActivity.class));
        TabMenu bar = browser.findViewById(R.id.bottomMenu);
        assertEquals(Arrays.asList(getString(R.string.tab_prev), getString(R.string.tab_next), getString(R.string.tab_reload), getString(R.string.tab_close)), AppStart.texts(bar));
        WebView web = browser.findViewById(R.id.webview);
        bar.getChildAt(2).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        bar.getChildAt(3).performClick();
        assertTrue(browser.isFinishing());
    }

    private static String getString(int id) {
        // Strings come from the application's resources, so they follow a test's locale
        // qualifiers.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
