package com.sybetia.byapps;

import static com.sybetia.byapps.AppStart.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The settings jobs, each from the app's start (settings opened by the page's byapps://showSettings). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The application context backs every preference read and write and the notification manager,
     * so seeded values are visible to the activities the test builds.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private Activity main;

    @Rule
    public final AppStart.OpenService service = new AppStart.OpenService();

    /** Starts the app (once per test) and opens settings the way the page does. */
    private ActivityController<SettingsActivity> openSettings() throws Exception {
        // JUnit makes a new instance per test, so `main` starts null and only the first call
        // starts the app; later calls reuse the same main activity.
        if (main == null) main = AppStart.tapIcon();
        WebView web = AppStart.webView(main.getWindow().getDecorView());
        // Runs the web view client's URL override directly, as if the page had navigated to the
        // settings link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "byapps://showSettings");
        // Work posted by the override must run before `next` can find the started intent.
        shadowOf(Looper.getMainLooper()).idle();
        // Builds and sets up a SettingsActivity from the intent `next` returns for main, which
        // drives it through its create and resume steps.
        return Robolectric.buildActivity(SettingsActivity.class, next(main, SettingsActivity.class)).setup();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listview);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> item(Activity a, int pos) {
        // Each adapter item is a string map, so the unchecked cast holds for the adapters these
        // tests read.
        return (Map<String, String>) list(a).getAdapter().getItem(pos);
    }

    /** The rows' types, and link rows' icons. */
    private static String rows(Activity a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            Map<String, String> row = item(a, i);
            // For example, a row {type=link, icon=blog} gives "link:blog", while a section row
            // with no icon gives just "section".
            out.add(row.get("type") + (row.containsKey("icon") ? ":" + row.get("icon") : ""));
        }
        return String.join(",", out);
    }

    private static int pos(Activity a, String type, int nth) {
        for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
            // Post-decrement compares before counting down: with nth 2, the first match tests 2
            // and the second tests 1, and the third tests 0 and returns.
            if (item(a, i).get("type").equals(type) && nth-- == 0) return i;
        }
        // `fail` throws, so the -1 after it is only there to satisfy the compiler.
        fail("no row " + type);
        return -1;
    }

    /** Taps the nth row of the type and returns what the screen started. */
    private static Intent tap(Activity a, String type, int nth) {
        int p = pos(a, type, nth);
        // The click carries no view; position and id are both p, which is enough for the list's
        // item click listener.
        list(a).performItemClick(null, p, p);
        shadowOf(Looper.getMainLooper()).idle();
        // Reading the next started activity takes it off the shadow's queue, so each tap sees only
        // what it started.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The row as its adapter draws it. */
    private static View view(Activity a, String type) {
        // A null convert view makes the adapter inflate a fresh row from its current data, which
        // can differ from any row already laid out.
        return list(a).getAdapter().getView(pos(a, type, 0), null, list(a));
    }

    private static Switch toggle(Activity a, String type) {
        // The switch belongs to the freshly drawn row, so toggling it fires the adapter's listener
        // for that row's type.
        return view(a, type).findViewById(R.id.listswitch);
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times, 25 ms apart (about ten seconds), idling the main looper each
        // round so results posted from background work get delivered.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Fails the test if the condition never became true within the polling window.
        assertTrue(done.getAsBoolean());
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Yields an empty string when no dialog exists or it was dismissed, so callers' `contains`
        // checks fail instead of throwing.
        return d != null && d.isShowing() ? AppStart.texts(d.getWindow().getDecorView()).toString() : "";
    }

    private Map<String, String> serverStates() {
        try {
            return AppServerStandIn.start().settingsServer.pushStates.get(PrefUtil.getStringPref(ctx, "app_uid", ""));
        } catch (java.io.IOException e) {
            // The checked IOException is rethrown as an assertion error so callers, including
            // lambdas, need not declare it.
            throw new AssertionError(e);
        }
    }

    /** The user blocks or allows a notification channel in the system settings. */
    private void setChannel(String id, boolean allowed) {
        // Expects the channel to exist already; IMPORTANCE_NONE is how a blocked channel looks to
        // the app.
        ctx.getSystemService(NotificationManager.class).getNotificationChannel(id)
                .setImportance(allowed ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_NONE);
    }

    @Test
    public void settingsListOpensFeedsWithBadgesCallsCentreAndCloses() throws Exception {
        // The login-point setting is on only while the app starts, and the finally block turns it
        // off again even if start fails.
        AppServerStandIn.start().settings.setProperty("loginpoint", "Y");
        try {
            main = AppStart.tapIcon();
        } finally {
            AppServerStandIn.start().settings.setProperty("loginpoint", "N");
        }
        // A nonzero news badge is what makes the news row show its marker, while the push-feed row
        // with no badge keeps it hidden.
        PrefUtil.putIntPref(ctx, "badge_news", 2);
        SettingsActivity s = openSettings().get();

        // With no settings_menu or settings_links stored, these are the rows settings shows for
        // this start.
        assertEquals("section,news,pms,pma,cscenter,section,push,section,lang,section,version,section", rows(s));
        assertEquals(View.VISIBLE, view(s, "news").findViewById(R.id.listnew).getVisibility());
        assertEquals(View.GONE, view(s, "pms").findViewById(R.id.listnew).getVisibility());
        // Pairs each feed row's type with the API path its web view must load.
        String[][] feeds = {{"news", "news_feed.php"}, {"pms", "push_feed.php"}, {"pma", "push_feed_apptalk.php"}};
        for (String[] feed : feeds) {
            Intent web = tap(s, feed[0], 0);
            assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(AppConfig.SERVER_BASE_URL + "/API6.1/" + feed[1], web.getStringExtra("url"));
            // The web view's title is taken from the tapped row's label.
            assertEquals(item(s, pos(s, feed[0], 0)).get("list"), web.getStringExtra("title"));
            assertTrue(web.getBooleanExtra("fromSettings", false) && web.getBooleanExtra("isApi", false));
        }
        Intent call = tap(s, "cscenter", 0);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The customer-centre row dials instead of opening a page.
        assertEquals("tel:1588-0000", call.getDataString());

        // the point strip: logged out it asks for the login, which the shop's login page opens
        assertEquals(View.VISIBLE, s.findViewById(R.id.myPoint).getVisibility());
        // Logged out, the point strip shows the login prompt followed by three spaces and a dash.
        assertEquals(s.getString(R.string.login_need) + "   - ", ((TextView) s.findViewById(R.id.point_title)).getText().toString());
        s.findViewById(R.id.myPoint).performClick();
        // Tapping the strip closes settings and leaves a LoginActivity intent queued on main.
        assertTrue(s.isFinishing());
        assertNotNull(next(main, LoginActivity.class));

        // A fresh settings screen is needed because the previous one is finishing; both the close
        // button and back finish it.
        SettingsActivity again = openSettings().get();
        again.findViewById(R.id.closeBtn).performClick();
        assertTrue(again.isFinishing());
        SettingsActivity back = openSettings().get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    @Test
    public void customLinkRowsOpenInMainBrowserOrBottomBrowser() throws Exception {
        main = AppStart.tapIcon();
        // Entries are split by "{|}" and a label from its URL by "{}"; the leading "default" and
        // "Y" entries are not link rows, and the three labelled links become link rows.
        PrefUtil.putStringPref(ctx, "settings_links", "default{|}Y{|}인스타{}https://instagram.com/shop"
                + "{|}이벤트{}byapps://shop.test/event{|}블로그{}safari://blog.shop.test/");
        SettingsActivity s = openSettings().get();

        // Link rows come after the push section and carry icons chosen per link, here instagram,
        // link1 and blog.
        assertEquals("section,news,pms,pma,coupon,cscenter,section,push,section,link:instagram,link:link1,link:blog,"
                + "section,lang,section,version,section", rows(s));
        // An https link opens in the in-app web view marked as the bottom browser.
        Intent bottom = tap(s, "link", 0);
        assertEquals(WebviewActivity.class.getName(), bottom.getComponent().getClassName());
        assertEquals("https://instagram.com/shop", bottom.getStringExtra("url"));
        assertTrue(bottom.getBooleanExtra("isBottom", false));
        Intent external = tap(s, "link", 2);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://blog.shop.test/", external.getDataString());
        tap(s, "link", 1);
        assertTrue(s.isFinishing());
        assertEquals("https://shop.test/event", shadowOf(AppStart.webView(main.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void versionRowOffersUpdateOrCountsTapsAndRegistersTester() throws Exception {
        main = AppStart.tapIcon();
        // With updatever 1.2 stored, a version tap offers an update in a dialog that mentions that
        // version, and its OK button opens the store page.
        PrefUtil.putStringPref(ctx, "updatever", "1.2");
        SettingsActivity s = openSettings().get();
        tap(s, "version", 0);
        assertTrue(dialogText().contains("1.2"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals("market://details?id=" + ctx.getPackageName(), shadowOf(s).getNextStartedActivity().getDataString());

        PrefUtil.putStringPref(ctx, "updatever", "1.0");
        ByappsUtils.pushManager.setMessageAgree(true);
        s = openSettings().get();
        // Seven taps with updatever 1.0 only show the latest-version toast.
        for (int i = 0; i < 7; i++) tap(s, "version", 0);
        assertEquals(s.getString(R.string.toast_msg_latest_version), ShadowToast.getTextOfLatestToast());
        // The eighth tap registers the device as a tester, which stores a cookie once the server
        // answers.
        tap(s, "version", 0);
        waitUntil(() -> !PrefUtil.getStringPref(ctx, "cookie", "").isEmpty());
        String cookie = PrefUtil.getStringPref(ctx, "cookie", "");
        Map<String, String> tester = AppServerStandIn.start().settingsServer.testers.get(cookie.substring(7).split(";")[0]);
        assertEquals(PrefUtil.getStringPref(ctx, "app_uid", ""), tester.get("app_uid"));
        waitUntil(() -> "테스터로 등록되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pushSwitchStoresAndPostsAgreementAndOffOrDetailOpensNotiSettings() throws Exception {
        main = AppStart.tapIcon();
        // Starting with the agreement off means the push switch first draws unchecked.
        ByappsUtils.pushManager.setMessageAgree(false);
        ActivityController<SettingsActivity> c = openSettings();
        SettingsActivity s = c.get();
        assertFalse(toggle(s, "push").isChecked());

        // Checking the switch runs its listener; idling lets the posted agreement work run.
        toggle(s, "push").setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ByappsUtils.pushManager.getMessageAgreeState());
        assertEquals("1", item(s, pos(s, "push", 0)).get("on"));
        waitUntil(() -> dialogText().contains("푸시 알림 수신 동의가 처리되었습니다."));
        // The server's stored message state follows the switch.
        assertEquals("1", serverStates().get("message"));

        Switch on = toggle(s, "push");
        // Unchecking an on switch does not turn it off: it stays checked and opens the per-type
        // notification screen instead.
        on.setChecked(false);
        assertTrue(on.isChecked());
        assertNotNull(next(s, NotiSettingsActivity.class));
        // The row's sub-menu button opens the same per-type screen.
        view(s, "push").findViewById(R.id.sublistmenu).performClick();
        assertNotNull(next(s, NotiSettingsActivity.class));

        // the agreement turned off elsewhere shows when settings comes back
        ByappsUtils.pushManager.setMessageAgree(false);
        // Pausing and resuming makes settings read the agreement again.
        c.pause().resume();
        assertEquals("0", item(s, pos(s, "push", 0)).get("on"));
    }

    @Test
    public void pushSwitchWithBlockedChannelOpensSystemSettingsAndRechecksOnReturn() throws Exception {
        SettingsActivity s = openSettings().get();
        // The message channel is blocked after settings opens, so the check happens when the
        // switch is turned on.
        setChannel("message", false);

        toggle(s, "push").setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(s).getNextStartedActivityForResult();
        // With the channel blocked, turning on asks for the app's notification settings for a
        // result and leaves the agreement at 0.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, asked.intent.getAction());
        assertEquals(0, ByappsUtils.pushManager.getMessageAgreeState());

        // The screen checks the channel again on return whatever the result code; still blocked,
        // the row stays off.
        shadowOf(s).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("0", item(s, pos(s, "push", 0)).get("on"));

        toggle(s, "push").setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        asked = shadowOf(s).getNextStartedActivityForResult();
        // Unblocking the channel before returning lets the same return turn the row and agreement
        // on and post it.
        setChannel("message", true);
        shadowOf(s).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("1", item(s, pos(s, "push", 0)).get("on"));
        assertEquals(1, ByappsUtils.pushManager.getMessageAgreeState());
        waitUntil(() -> dialogText().contains("수신 동의가 처리되었습니다."));
    }

    private NotiSettingsActivity openNotiSettings() throws Exception {
        if (main == null) main = AppStart.tapIcon();
        // Settings is opened with the agreement on before its push row's sub-menu is used.
        ByappsUtils.pushManager.setMessageAgree(true);
        SettingsActivity s = openSettings().get();
        view(s, "push").findViewById(R.id.sublistmenu).performClick();
        NotiSettingsActivity n = Robolectric.buildActivity(NotiSettingsActivity.class, next(s, NotiSettingsActivity.class)).setup().get();
        // The type rows load asynchronously; more than two rows means the load has added rows
        // after the first section and message rows.
        waitUntil(() -> list(n).getAdapter().getCount() > 2);
        return n;
    }

    @Test
    public void notiSettingsShowsServerTypesAndPostsEachSwitch() throws Exception {
        main = AppStart.tapIcon();
        // Blocking reminder before opening makes its row show off, whatever the server holds.
        setChannel("reminder", false);
        NotiSettingsActivity n = openNotiSettings();
        // Rows by index: 1 message, 3 retarget, 4 reminder, 5 etiquette, with sections at 0 and 2.
        assertEquals("section,message,section,retarget,reminder,etiquette", rows(n));
        assertEquals("맞춤 상품 알림", item(n, 3).get("list"));
        assertEquals("1", item(n, 1).get("on"));
        assertEquals("0", item(n, 4).get("on"));

        // Switching a type off stores 0 for it on the device and posts it, and the server's reply
        // shows in a dialog.
        toggle(n, "retarget").setChecked(false);
        assertEquals(0, ByappsUtils.pushManager.getNotiAgree("retarget"));
        waitUntil(() -> dialogText().contains("맞춤 상품 알림 수신 거부가 처리되었습니다."));
        assertEquals("0", serverStates().get("retarget"));

        // Etiquette follows the same path: posted, stored on the server, and shown off in its row.
        toggle(n, "etiquette").setChecked(false);
        waitUntil(() -> dialogText().contains("에티켓 모드 수신 거부"));
        assertEquals("0", serverStates().get("etiquette"));
        assertEquals("0", item(n, 5).get("on"));

        // a blocked channel sends the user to the system settings and is checked again on return
        toggle(n, "reminder").setChecked(true);
        ShadowActivity.IntentForResult asked = shadowOf(n).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, asked.intent.getAction());
        setChannel("reminder", true);
        shadowOf(n).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("1", item(n, 4).get("on"));
        waitUntil(() -> "1".equals(serverStates().get("reminder")));

        // turning a type off needs no system permission
        setChannel("reminder", false);
        // The channel is blocked again, yet turning reminder off still takes effect and is posted.
        toggle(n, "reminder").setChecked(false);
        assertEquals("0", item(n, 4).get("on"));
        waitUntil(() -> "0".equals(serverStates().get("reminder")));

        // The close button finishes the per-type screen.
        n.findViewById(R.id.closeBtn).performClick();
        assertTrue(n.isFinishing());
    }

    @Test
    public void perTypeStateParsingTakesDeviceStatesAndSkipsBadReplies() throws Exception {
        main = AppStart.tapIcon();
        // the server holds etiquette on, the device has it off: the device's state is shown and kept
        AppServerStandIn.start().settingsServer.pushStates.computeIfAbsent(PrefUtil.getStringPref(ctx, "app_uid", ""),
                k -> new java.util.concurrent.ConcurrentHashMap<>()).put("etiquette", "1");
        // The device holds etiquette off while the server entry above holds it on.
        ByappsUtils.pushManager.setNotiAgree("etiquette", false);
        NotiSettingsActivity n = openNotiSettings();

        // The reminder row's title and description come from the server's reply.
        assertEquals("다시 알림", item(n, 4).get("list"));
        assertEquals("놓친 알림을 다시 알려 드립니다.", item(n, 4).get("desc"));
        assertEquals("0", item(n, 5).get("on"));
        String stored = PrefUtil.getStringPref(ctx, "notiSettings", "");
        // The reply is stored as JSON keyed by type; etiquette is last and keeps the device's "0".
        assertTrue(stored, stored.contains("\"etiquette\":{\"title\":\"에티켓 모드\"") && stored.endsWith("\"on\":\"0\"}}"));

        // a reply that is not an object of types (the server's error answer) adds no rows
        PrefUtil.putStringPref(ctx, "app_uid", "");
        // Built without an intent, straight after the empty uid was stored.
        NotiSettingsActivity bad = Robolectric.buildActivity(NotiSettingsActivity.class).setup().get();
        waitUntil(() -> list(bad).getAdapter().getCount() > 2);
        // Only the first section, message row and closing section remain when the reply holds no
        // types.
        assertEquals("section,message,section", rows(bad));
    }

    @Test
    public void languageRowStoresSetLangAndSettingsFollowIt() throws Exception {
        // The default locale is restored in the finally block because picking a language changes
        // it.
        Locale before = Locale.getDefault();
        try {
            main = AppStart.tapIcon();
            // app_lang lists the offered languages; with three listed, the language screen shows
            // one row for each after its section.
            PrefUtil.putStringPref(ctx, "app_lang", "ko,en,ja");
            SettingsActivity s = openSettings().get();
            // With no set_lang stored, the row shows the device's English and the title stays in
            // English.
            assertEquals("English", item(s, pos(s, "lang", 0)).get("subtxt"));
            assertEquals("Settings", ((TextView) s.findViewById(R.id.topBartitle)).getText().toString()); // the device's English
            Activity langs = Robolectric.buildActivity(LangSettingsActivity.class, tap(s, "lang", 0)).setup().get();
            assertEquals("section,lang,lang,lang", rows(langs));
            // Row 2, English, is marked on.
            assertEquals("1", item(langs, 2).get("on"));

            // Position 3 is Japanese; picking it stores ja_JP in set_lang and closes the language
            // screen.
            list(langs).performItemClick(null, 3, 3);
            assertEquals("ja_JP", PrefUtil.getStringPref(ctx, "set_lang", ""));
            assertTrue(langs.isFinishing());
            SettingsActivity after = openSettings().get();
            // Reopened settings shows both the language row and the title in Japanese.
            assertEquals("日本語", item(after, pos(after, "lang", 0)).get("subtxt"));
            assertEquals("設定", ((TextView) after.findViewById(R.id.topBartitle)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void debugRowForDebugIpOpensDebugScreen() throws Exception {
        main = AppStart.tapIcon();
        // debug_ip is a comma-separated list; including the stored public IP is what makes the
        // debug row appear.
        PrefUtil.putStringPref(ctx, "debug_ip", "10.0.0.9," + PrefUtil.getStringPref(ctx, "public_ip", ""));
        SettingsActivity s = openSettings().get();
        assertEquals(AppConfig.APP_DEV_MODE, item(s, pos(s, "debug", 0)).get("subtxt"));

        Activity debug = Robolectric.buildActivity(SettingsDebugActivity.class, tap(s, "debug", 0)).setup().get();
        List<Object> shown = new ArrayList<>();
        // The debug screen's items are read as plain objects; their list doubles as the assertion
        // message.
        for (int i = 0; i < list(debug).getAdapter().getCount(); i++) shown.add(list(debug).getAdapter().getItem(i));
        assertTrue(shown.toString(), shown.contains("public_ip: 127.0.0.1"));
    }

    @Test
    public void rowListFollowsSettingsMenuLinksLanguagesLoginAndDebugIps() throws Exception {
        main = AppStart.tapIcon();
        PrefUtil.putIntPref(ctx, "badge_push", 4);
        // A menu entry is a type and a label joined by "{}"; cscenter also carries a URL before
        // its label.
        PrefUtil.putStringPref(ctx, "settings_menu", "news{}공지{|}coupon{}쿠폰함{|}cscenter{}https://shop.test/cs{}고객센터");
        PrefUtil.putStringPref(ctx, "settings_links", "default{|}Y{|}링크{}https://shop.test/a");
        SettingsActivity s = openSettings().get();
        // settings_menu wins over settings_links; badges of rows it leaves out are cleared
        assertEquals("section,news,coupon,cscenter,section,push,section,link:link1,section,lang,section,version,section", rows(s));
        // Index 3 is cscenter, whose label comes from the menu.
        assertEquals("고객센터", item(s, 3).get("list"));
        // The push badge is reset to 0 because the menu leaves out the push-feed row.
        assertEquals(0, (int) PrefUtil.getIntPref(ctx, "badge_push", -1));
        // A cscenter URL opens that page instead of dialing.
        assertEquals("https://shop.test/cs", tap(s, "cscenter", 0).getStringExtra("url"));

        // "null" menu: no server rows; links with two entries: no link rows; no app_lang: no language row;
        // public IP unknown while debug_ip is empty: no debug row; auto login: the login row
        PrefUtil.putStringPref(ctx, "settings_menu", "null");
        PrefUtil.putStringPref(ctx, "settings_links", "");
        PrefUtil.putStringPref(ctx, "app_lang", "");
        PrefUtil.putStringPref(ctx, "public_ip", "");
        PrefUtil.putStringPref(ctx, "debug_ip", "");
        PrefUtil.putBooleanPref(ctx, "auto_login", true);
        s = openSettings().get();
        assertEquals("section,login,push,section,version,section", rows(s));

        // An empty menu brings back the default feed and cscenter rows.
        PrefUtil.putStringPref(ctx, "settings_menu", "");
        // A two-entry links value adds no link rows, but its first entry becomes the news row's
        // label.
        PrefUtil.putStringPref(ctx, "settings_links", "소식{|}N");
        s = openSettings().get();
        assertEquals("소식", item(s, 1).get("list"));
        // auto_login is still true from above, so the login row stays; app_lang and the IPs are
        // still empty, so no language or debug row.
        assertEquals("section,news,pms,pma,cscenter,section,login,push,section,version,section", rows(s));
    }
}
