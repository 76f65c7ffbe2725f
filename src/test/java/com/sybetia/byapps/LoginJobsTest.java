/*
 * Drives the login jobs through the running app. startApp launches MainActivity against
 * AppServerStandIn with chosen server settings. The tests then play three roles: the web page,
 * through the LoginBridge JavaScript interface; the user, through the login and settings screens;
 * and the encryption service, through AuthSSLStandIn. Results are read back from preferences, the
 * page's last loaded URL or evaluated script, toasts, dialogs, and the server's members and points
 * maps. Every setting startApp changes is recorded and put back after each test.
 */
package com.sybetia.byapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Maps each server setting key that startApp overrode to the value it held just before, so
     * that restoreSettings can put it back.
     */
    private final Map<String, String> changed = new HashMap<>();
    /**
     * Set by startApp or by the test itself. restoreSettings touches it only when changed has
     * entries, so tests that never start the server can leave it null.
     */
    private AppServerStandIn server;
    private MainActivity main;
    private ByappsWebView web;
    /**
     * The object the page's script calls into. The tests call its handlers directly to play the
     * page's answers.
     */
    private ByappsWebView.LoginBridge page;

    /** The app as the icon starts it, with the server's settings (auto_login, ...) as given. */
    private void startApp(String... settings) throws Exception {
        // The varargs are read as key, value pairs, so they must come in even numbers. Each old
        // value is recorded before the new one is written.
        server = AppServerStandIn.start();
        // expire is recorded before being set to N, so it is restored like the named settings.
        changed.put("expire", server.settings.getProperty("expire"));
        server.settings.setProperty("expire", "N"); // the jobs run behind the expiry check
        for (int i = 0; i < settings.length; i += 2) {
            changed.put(settings[i], server.settings.getProperty(settings[i]));
            server.settings.setProperty(settings[i], settings[i + 1]);
        }
        main = (MainActivity) AppStart.tapIcon();
        web = (ByappsWebView) AppStart.webView(main.getWindow().getDecorView());
        // The bridge is fetched by its registered name. The loop after this line drains every
        // activity start the launch queued, so that later getNextStartedActivity calls return only
        // starts the test itself caused.
        page = (ByappsWebView.LoginBridge) shadowOf(web).getJavascriptInterface(ByappsWebView.JS_LOGIN_NAME);
        while (shadowOf(main).getNextStartedActivity() != null) ;
    }

    @After
    public void restoreSettings() {
        // Writes every recorded value back, so the next test starts from the settings the server
        // had before this one.
        for (Map.Entry<String, String> e : changed.entrySet()) server.settings.setProperty(e.getKey(), e.getValue());
    }

    /** Lets answers arrive (and the code's short delays pass) until done, or for a while with done null. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round moves the main looper's clock by 5 ms and sleeps 25 ms of real time so
        // background replies can arrive. With done null the loop runs 12 rounds (60 ms of looper
        // time). Otherwise it stops when done holds or after 200 rounds, about 5 s of sleep.
        for (int i = 0; i < 200 && (done == null ? i < 12 : !done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(25);
        }
        // Only a real condition is asserted. A null wait just lets queued work settle.
        if (done != null) assertTrue(done.getAsBoolean());
    }

    private String lastScript() {
        // A null value becomes empty so that callers can use startsWith directly.
        String js = shadowOf(web).getLastEvaluatedJavascript();
        return js == null ? "" : js;
    }

    private Activity openSettings() throws Exception {
        // Acts as the page asking for the settings screen through the byapps scheme. The start
        // that MainActivity queued is then run as a live activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "byapps://showSettings");
        return AppStart.start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Clicks the first row whose item map has the given type. When no row matches, the test fails
     * with the type named in the message.
     */
    private static void tapRow(Activity settings, String type) {
        ListView list = settings.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.equals(((SettingsAdapter) list.getAdapter()).getItem(i).get("type"))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no " + type + " row");
    }

    private void loginInPage(String id, String pw) {
        // Builds the JSON the page sends after a good login: result Y with the id, the password,
        // type ID and an empty name. The values are inserted as they are, so callers pass strings
        // without quotes or backslashes.
        page.handleLoginResult("{\"result\":\"Y\",\"id\":\"" + id + "\",\"pw\":\"" + pw + "\",\"ty\":\"ID\",\"nm\":\"\"}");
    }

    private void sendFromLoginScreen(LoginActivity login, String id, String pw) throws InterruptedException {
        // Evaluating an empty script replaces the last recorded script, so the wait below can only
        // match a loginAct call caused by this send.
        web.evaluateJavascript("", null);
        ((EditText) login.findViewById(R.id.user_id)).setText(id);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(pw);
        login.findViewById(R.id.sendBtn).performClick();
        // the encrypt reply is taken here, so it doesn't reach the page of a later test
        if (!id.isEmpty() && !pw.isEmpty()) idleUntil(() -> lastScript().startsWith("byJS.loginAct('"));
    }

    @Test
    public void loginScreenFromSettingsRowSendsIdAndPasswordAndClosesOnY() throws Exception {
        // With auto_login Y the settings screen has a login row. Tapping it posts the start of
        // LoginActivity, so the looper is idled before the intent is read.
        startApp("auto_login", "Y");
        Activity settings = openSettings();
        tapRow(settings, "login");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        LoginActivity login = (LoginActivity) AppStart.start(opened);

        // Empty fields are checked with the id first, each with its own toast. No encrypt wait
        // happens for them.
        sendFromLoginScreen(login, "", "");
        assertEquals(login.getString(R.string.toast_msg_id), ShadowToast.getTextOfLatestToast());
        sendFromLoginScreen(login, "member01", "");
        assertEquals(login.getString(R.string.toast_msg_pw), ShadowToast.getTextOfLatestToast());

        // A quote and a backslash in the password test the escaping on its way through the page
        // and the encryption round trip.
        sendFromLoginScreen(login, "member01", "pass\"2\\3");
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // The script sent to the page must carry an encrypted_str token and no plain password.
        // Having AuthSSLStandIn decrypt that token must give back the exact id and password.
        Matcher sealed = Pattern.compile("encrypted_str[^\\w-]+([\\w-]+)").matcher(lastScript());
        assertTrue(sealed.find() && !lastScript().contains("pass"));
        JSONObject form = new JSONObject(AuthSSLStandIn.answer(Map.of("auth_mode", "decryptClient", "auth_string", sealed.group(1))));
        assertEquals("member01", form.getString("user_id"));
        assertEquals("pass\"2\\3", form.getString("user_pw"));

        // Result N hides the spinner and shows the login error dialog, but the login screen stays
        // open for another try.
        page.handleLoginResult("{\"result\":\"N\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spinner.isShowing());
        assertTrue(AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(login.getString(R.string.toast_msg_login_error)));
        assertFalse(login.isFinishing());

        sendFromLoginScreen(login, "member01", "pass!23");
        // A good login reported by the page finishes the login screen.
        loginInPage("member01", "pass!23");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void authLinkLogsInStoresLoginAndLoginPhpAnswersPoints() throws Exception {
        // AuthSSLStandIn in encrypt mode seals the id and password as the shop's social login link
        // carries them. The id suffix @k later gives the type KK.
        startApp("auto_login", "Y");
        server.points.put("sns07@k", 1500);
        String sealed = AuthSSLStandIn.answer(Map.of("auth_mode", "encrypt",
                "auth_string", "{\"adminLoginForm::member_id\":\"sns07@k\",\"adminLoginForm::member_passwd\":\"s3\\\"cr\\\\et\"}"));
        String redirect = server.url + "/shop/mypage.html";

        // The web view client must take over the snsLogin link rather than load it. The login then
        // finishes in the background: the member appears on the server and 1500 points are
        // fetched.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                server.url + "/exec/front/Member/snsLogin?auth_string=" + sealed + "&redirect_url=" + Uri.encode(redirect)));
        idleUntil(() -> server.members.containsKey("sns07@k") && ByappsUtils.userInfo.getAppPoint() == 1500);

        LoginManager user = ByappsUtils.userInfo;
        // After login the page goes to redirect_url. The password is held in memory as plain text
        // but differs in the stored loginInfo JSON, and no log line contains it.
        assertEquals(redirect, shadowOf(web).getLastLoadedUrl());
        assertTrue(user.isLoggedIn());
        assertEquals("KK", user.getInfo("TY"));
        assertEquals("s3\"cr\\et", user.getInfo("PW"));
        assertNotEquals(user.getInfo("PW"), new JSONObject(PrefUtil.getStringPref(ctx, "loginInfo", "")).getString("PW"));
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) assertFalse(line.msg, line.msg.contains("cr\\"));
        // Login also appends inapp_android to the user agent and sets the shop's logout path.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" inapp_android"));
        assertEquals("/exec/front/Member/logout/", user.getLogoutUrl());
        assertEquals("sns07@k님, 환영합니다.", ShadowToast.getTextOfLatestToast());

        // A later login state report that carries a name fills the NM field.
        page.handleLoginState("{\"st\":\"Y\",\"nm\":\"홍길동\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("홍길동", user.getInfo("NM"));
    }

    @Test
    public void pointsShowInSettingsAndLogoutRowLogsOutPageAndClearsLogin() throws Exception {
        // loginpoint Y makes the settings screen show points with a thousands separator, so 2300
        // appears as "2,300 PT".
        startApp("auto_login", "Y", "loginpoint", "Y");
        server.points.put("member03", 2300);
        loginInPage("member03", "pw3");
        idleUntil(() -> ByappsUtils.userInfo.getAppPoint() == 2300);

        Activity settings = openSettings();
        assertEquals("2,300 PT", ((TextView) settings.findViewById(R.id.point)).getText().toString());
        assertEquals("member03", ((TextView) settings.findViewById(R.id.activity_setting_usernameTextView)).getText().toString());

        // The logout row calls the page's logoutAct with the server URL plus the logout path and
        // Y, then closes settings. The id is cleared both in memory and in the loginID preference.
        tapRow(settings, "logout");
        idleUntil(() -> lastScript().startsWith("byJS.logoutAct("));
        assertTrue(lastScript().startsWith("byJS.logoutAct('http://127.0.0.1"));
        assertTrue(lastScript().endsWith("/exec/front/Member/logout/','Y');"));
        assertTrue(settings.isFinishing());
        assertFalse(ByappsUtils.userInfo.isLoggedIn());
        assertEquals("", ByappsUtils.userInfo.getInfo("ID"));
        assertEquals("", PrefUtil.getStringPref(ctx, "loginID", ""));
    }

    // ---- the rules the jobs rest on

    @Test
    public void loginScreenClosesSettingsOnlyWhenOpenedFromItAndLinksGoToTheOpener() throws Exception {
        // lc_title1 and lc_url1 give the login screen its custom button. Opened with fromSettings,
        // the button hands its link to the open SettingsActivity as pendingUrl instead of loading
        // it.
        startApp("auto_login", "Y", "lc_title1", "회원가입", "lc_url1", "https://shop.test/member/join.html");
        Activity settings = openSettings();
        LoginActivity overSettings = (LoginActivity) AppStart.start(new Intent(ctx, LoginActivity.class).putExtra("fromSettings", true));
        overSettings.findViewById(R.id.customBtn).performClick();
        assertEquals("https://shop.test/member/join.html", ((SettingsActivity) settings).pendingUrl);

        // A login screen opened over the main screen finishes on a good login but leaves the
        // settings screen open.
        LoginActivity overMain = (LoginActivity) AppStart.start(new Intent(ctx, LoginActivity.class));
        sendFromLoginScreen(overMain, "member02", "pw2");
        loginInPage("member02", "pw2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overMain.isFinishing());
        assertFalse(settings.isFinishing());

        // Without a flag, the custom link loads in the main web view.
        overMain = (LoginActivity) AppStart.start(new Intent(ctx, LoginActivity.class));
        overMain.findViewById(R.id.customBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://shop.test/member/join.html", shadowOf(web).getLastLoadedUrl());

        // A login link in the in-app browser opens the login screen with fromPopview. Its custom
        // link then loads in that browser's web view.
        Activity browser = AppStart.start(new Intent(ctx, WebviewActivity.class).putExtra("url", server.url + "/shop/board.html"));
        ByappsWebView inBrowser = (ByappsWebView) AppStart.webView(browser.getWindow().getDecorView());
        assertTrue(shadowOf(inBrowser).getWebViewClient().shouldOverrideUrlLoading(inBrowser, server.url + "/member/login.html"));
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("fromPopview", false));
        AppStart.start(opened).findViewById(R.id.customBtn).performClick();
        assertEquals("https://shop.test/member/join.html", shadowOf(inBrowser).getLastLoadedUrl());
    }

    @Test
    public void snsTypeComesFromIdSuffix() {
        LoginManager user = ByappsUtils.userInfo;
        // With the first host string, the suffix decides the type: @k KK, @n NV, @f FB, @g GG, @a
        // AP, @l LN. No suffix gives ID, and an unknown suffix or an empty id gives empty. With
        // the other host string, even a known suffix gives empty.
        String[][] cases = {{"kim@k", "KK"}, {"kim@n", "NV"}, {"kim@f", "FB"}, {"kim@g", "GG"}, {"kim@a", "AP"},
                {"kim@l", "LN"}, {"kim", "ID"}, {"kim@x", ""}, {"", ""}};
        for (String[] c : cases) assertEquals(c[0], c[1], user.getSnsType(c[0], "cafe24"));
        assertEquals("", user.getSnsType("kim@k", "godo"));
    }

    @Test
    public void autoLoginRetriesThreeTimesThenClearsTheLogin() throws Exception {
        startApp("auto_login", "Y");
        loginInPage("member04", "pw4");
        shadowOf(Looper.getMainLooper()).idle();
        LoginManager user = ByappsUtils.userInfo;

        // A login state of N while auto login is on makes the app send loginAct with the stored
        // credentials and 'Y'. Meanwhile the user counts as logged out.
        page.handleLoginState("{\"st\":\"N\",\"nm\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> lastScript().startsWith("byJS.loginAct(") && lastScript().endsWith("','Y');"));
        assertFalse(user.isLoggedIn());
        // Two more failures keep YN at Y and auto login on.
        for (int i = 0; i < 2; i++) page.handleLoginResult("{\"result\":\"N\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Y", user.getInfo("YN"));
        assertTrue(user.isAutoLogin());

        // The third failure turns auto login off and clears the stored id.
        page.handleLoginResult("{\"result\":\"N\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(user.isAutoLogin());
        assertEquals("", user.getInfo("ID"));
    }

    @Test
    public void dailyCheckSendsLoginOnceADayWhileLoggedIn() throws Exception {
        // Builds the LoginManager from a stored login and an old check day instead of launching
        // the app. SERVER_BASE_URL points its calls at the local server.
        server = AppServerStandIn.start();
        AppConfig.SERVER_BASE_URL = server.url;
        PrefUtil.putStringPref(ctx, "login_checkday", "20000101");
        PrefUtil.putStringPref(ctx, "loginInfo", "{\"YN\":\"Y\",\"IS\":\"N\",\"TY\":\"ID\",\"ID\":\"daily01\",\"PW\":\"\",\"NM\":\"\"}");
        LoginManager user = ByappsUtils.userInfo = new LoginManager(ctx);
        server.members.remove("daily01");

        // dailyCheck alone sends nothing. The login goes out only once a Y login state arrives,
        // and then the check day becomes today.
        user.dailyCheck();
        idleUntil(null);
        assertFalse(server.members.containsKey("daily01"));
        user.handleLoginState("{\"st\":\"Y\",\"nm\":\"\"}");
        idleUntil(() -> server.members.containsKey("daily01"));
        assertEquals(ByappsUtils.getTodayDate(), PrefUtil.getStringPref(ctx, "login_checkday", ""));

        // A second check on the same day sends nothing, even after another Y state.
        server.members.remove("daily01");
        user.dailyCheck();
        user.handleLoginState("{\"st\":\"Y\",\"nm\":\"\"}");
        idleUntil(null);
        assertFalse(server.members.containsKey("daily01"));
    }

    @Test
    public void authLinkGoesToStoredReturnUrlOrHomeAfterLogin() throws Exception {
        startApp("auto_login", "Y");
        String home = server.setting("homeurl");
        // Case 1: redirect_url without event_tracking loads the home URL with the stored return
        // path appended and clears it. Case 2: event_tracking makes redirect_url win and keeps the
        // stored path. Case 3: with neither, the home URL loads.
        String[][] cases = { // query after auth_string, stored return URL, page loaded, return URL kept
                {"&redirect_url=" + Uri.encode(server.url + "/shop/a.html"), "/order/basket.html", home + "/order/basket.html", ""},
                {"&redirect_url=" + Uri.encode(server.url + "/shop/a.html") + "&event_tracking=join", "/order/basket.html", server.url + "/shop/a.html", "/order/basket.html"},
                {"", "", home, ""}};
        int n = 0;
        for (String[] c : cases) {
            String id = "case" + (++n) + "@n";
            PrefUtil.putStringPref(ctx, "theReturnUrl", c[1]);
            String sealed = AuthSSLStandIn.answer(Map.of("auth_mode", "encrypt",
                    "auth_string", "{\"adminLoginForm::member_id\":\"" + id + "\",\"adminLoginForm::member_passwd\":\"p" + n + "\"}"));
            // Resetting to about:blank lets the wait below see the load caused by this case.
            web.loadUrl("about:blank");
            // handleOverrideUrl is called directly on the shared LoginManager. Each id ends in @n,
            // so the type is always NV.
            ByappsUtils.userInfo.handleOverrideUrl(server.url + "/exec/front/Member/snsLogin?auth_string=" + sealed + c[0]);
            idleUntil(() -> !"about:blank".equals(shadowOf(web).getLastLoadedUrl()));
            assertEquals(c[2], shadowOf(web).getLastLoadedUrl());
            assertEquals(id, ByappsUtils.userInfo.getInfo("ID"));
            assertEquals("NV", ByappsUtils.userInfo.getInfo("TY"));
            assertEquals("p" + n, ByappsUtils.userInfo.getInfo("PW"));
            assertEquals(c[3], PrefUtil.getStringPref(ctx, "theReturnUrl", "x"));
        }
    }
}
