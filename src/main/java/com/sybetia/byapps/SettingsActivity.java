/*
 * Builds the app's settings screen as one list of string-map rows, keyed by "type", "list" and
 * state fields such as "new" and "on", and handed to a SettingsAdapter. onCreate colours the bars
 * from stored values, sets up a points panel and builds the rows in a fixed order from
 * preferences. Each tap is then routed by row type to a web view, the main screen, the dialer, a
 * sub-screen or the update prompt. onResume reads badges and login state back into those rows. The
 * push toggle stores its row index in a preference so the result callback registered in onCreate
 * can update that row.
 */
package com.sybetia.byapps;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SettingsActivity extends AppCompatActivity {
    /**
     * Kept in a field so its own button listeners can dismiss it; a new dialog replaces it on each
     * update prompt.
     */
    private CustomDialog updateDialog;
    /**
     * Kept in a field for the same reason, for the one-button dialog built by showAlert.
     */
    private CustomDialog alertDialog;

    /**
     * Extra read from the launching intent. openWebview forwards it to every web view it opens
     * when it is non-empty; popup-menu web views do not receive it.
     */
    private String dialogContent;
    private String logTag = "*>SettingsActivity";
    private ListView listView;
    private SettingsAdapter menuAdapter;
    private LinearLayout myPointLayout;
    private TextView usernameView;
    /**
     * appVersion is the installed version name and latestVersion the stored "updatever"
     * preference. Both feed isSecondGreater for the version row and the update prompt.
     */
    private String appVersion, latestVersion;
    /**
     * Counts taps on the version row while no update is pending; see showUpdateDialog for how the
     * eighth tap is handled.
     */
    private int updateClickCount = 0;
    /**
     * Badge counts read from preferences; any value above zero sets the matching row's "new" flag
     * to "1".
     */
    private int newsBadge = 0;
    private int couponBadge = 0;
    private int pushBadge = 0;
    private int pushAppBadge = 0;
    private int pushState;
    /**
     * While true, Back hides the guide layer instead of closing the screen.
     */
    private boolean guideVisible = false;
    /**
     * Public so other classes can set it. onResume opens any non-empty value through the main
     * screen, which also closes this activity.
     */
    public String pendingUrl = "";
    /**
     * Preference key under which setPushOn stores the push row index for the activity-result
     * callback.
     */
    private String pushPositionKey = "pushPositionNo";

    /**
     * Set in onCreate to the most recently created instance, before the adapter is built. Intents,
     * preferences and toasts throughout use it as their context.
     */
    public static Context appContext;
    /**
     * Value returned by the activity registry when this instance is added.
     */
    int screenMode = 0;

    //result
    public ActivityResultLauncher<Intent> pushSettingsLauncher;

    /**
     * Fills the points panel. With a stored member ID and the login flag set, it shows the title,
     * the balance grouped by thousands (12345 becomes "12,345 PT") and the ID. Otherwise it shows
     * the login prompt and clears the name, leaving the balance text as it was.
     */
    private void updatePointView() {
        int myPoint = ByappsUtils.userInfo.getAppPoint();

        TextView pointTitle = findViewById(R.id.point_title);
        TextView pointView = findViewById(R.id.point);

        if (!ByappsUtils.userInfo.getInfo("ID").equals("") && ByappsUtils.userInfo.isLoggedIn()) {
            pointTitle.setText(getString(R.string.app_point_title) + "   - ");
            pointView.setText(new DecimalFormat("#,###").format(myPoint) + " PT");
            usernameView.setText(ByappsUtils.userInfo.getInfo("ID"));
        } else {
            pointTitle.setText(getString(R.string.login_need) + "   - ");
            usernameView.setText("");
        }
    }

    /**
     * Point history needs a logged-in member; without one the login page is opened through the
     * main screen instead.
     */
    private void openPointPage() {
        if (isLoggedIn()) {
            String nextURL = AppConfig.SERVER_BASE_URL + "/API6.1/reward_list.php";
            openWebview(getString(R.string.app_point_title), nextURL, true, true);
        } else {
            openLoginPage();
        }
    }

    /**
     * Both conditions must hold. A non-empty stored ID alone, or the login flag alone, counts as
     * logged out.
     */
    private boolean isLoggedIn() {
        return !ByappsUtils.userInfo.getInfo("ID").equals("") && ByappsUtils.userInfo.isLoggedIn();
    }

    /**
     * Runs when the version row is tapped. If the stored latest version is greater than the
     * installed one, a yes/no dialog offers the store page. Otherwise taps are counted, and the
     * eighth one may register this device as a tester.
     */
    private void showUpdateDialog() {
        boolean supportUpdate = ByappsUtils.isSecondGreater(appVersion, latestVersion);

        if (supportUpdate) {
            updateDialog = new CustomDialog(
                    appContext,
                    getString(R.string.app_name),
                    String.format(getString(R.string.update_version), latestVersion),
                    Gravity.CENTER,
                    getString(android.R.string.yes),
                    getString(android.R.string.no),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The stored "packagename" preference takes precedence over the real
                            // package name. The value "byapps" opens a fixed web page; any other
                            // name opens the store's details page for that id.
                            String packgname = PrefUtil.getStringPref(appContext, "packagename", "");
                            if (packgname.equals("")) {
                                packgname = appContext.getPackageName();
                            }
                            if (packgname.equals("byapps")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.example/market/?id=YOUR_APP_ID"));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packgname));
                                startActivity(intent);
                            }

                            updateDialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateDialog.dismiss();
                        }
                    });
            updateDialog.show();
        } else {
            // Trace with the counter starting at 0: taps one to seven take the else branch and
            // raise it to 7, each with a "latest version" toast. The eighth tap finds 7. With
            // message consent the counter moves to 8 and registration runs; without it the counter
            // stays at 7, so each later tap repeats the consent toast. Past 8 the count never
            // equals 7 again, so registration happens at most once per activity instance.
            if (updateClickCount == 7) {
                if (ByappsUtils.pushManager.getMessageAgreeState() == 1) {
                    updateClickCount++;
                    registerTester();
                } else {
                    showToast(getString(R.string.toast_msg_push_check));
                }
            } else {
                updateClickCount++;
                showToast(getString(R.string.toast_msg_latest_version));
            }
        }

        // Clears the row highlight set by the tap after a short delay, so the press stays visible
        // briefly.
        scheduleAdapterReset();
    }

    /**
     * The transition must be overridden right after finish to replace the default exit animation.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
    }

    /**
     * Opens the debug sub-screen with the same flag and slide animations as the other sub-screens
     * and web views here.
     */
    private void openDebugSettings() {
        Intent intent = new Intent(appContext, SettingsDebugActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
    }

    private void openLangSettings() {
        Intent intent = new Intent(appContext, LangSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
    }

    private void openMenuUrl(String url) {
        openMainWithUrl(url, "");
    }

    /**
     * Hands the URL to the main activity's openUrl through its static context, which must be a
     * MainActivity instance. It then closes settings so the main screen shows the page.
     */
    private void openMainWithUrl(String url, String js) {
        ((MainActivity) MainActivity.appContext).openUrl(url);
        closeActivity();
    }

    /**
     * Opens a web view screen with a top bar. isApi is true for the server feed pages and false
     * for support links; fromSettings and the "side" animation identify this screen as the caller.
     */
    private void openWebview(String title, String link, boolean isAPI, boolean topbar) {
        Log.d(logTag, "go_menu: ");

        Intent intent = new Intent(appContext, WebviewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        intent.putExtra("isApi", isAPI);
        intent.putExtra("isTopbar", topbar);
        intent.putExtra("title", title);
        intent.putExtra("url", link);
        intent.putExtra("fromSettings", true);

        // Only a non-empty value is forwarded, so the receiving screen gets no extra at all when
        // the launching intent had none.
        if(!TextUtils.isEmpty(dialogContent))
            intent.putExtra("dialogContent", dialogContent);

        intent.putExtra("ani", "side");

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
    }

    private void openPopMenuLink(String link) {
        Log.d(logTag, "go_popmenu:" + link);

        if (link.startsWith("byapps://")) {
            openMenuUrl(link);
        } else if (link.startsWith("safari://")) {
            link = link.replaceFirst("safari://", "http://");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } else {
            Intent intent = new Intent(appContext, WebviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            intent.putExtra("url", link);
            intent.putExtra("isApi", false);
            intent.putExtra("isTopbar", false);
            intent.putExtra("isBottom", true);
            intent.putExtra("url", link);
            intent.putExtra("fromSettings", true);
            intent.putExtra("ani", "side");

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
        }
    }

    /**
     * Registers the callback that runs when the system push settings screen, started by setPushOn
     * through the launcher, returns. Registration must happen before the activity starts, which is
     * why onCreate calls this at its end.
     */
    private void registerActivityResult() {
        pushSettingsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.d(logTag, "onActivityResult");
                        // The result code is ignored; the message channel's current state decides
                        // the outcome. Only an enabled channel records consent and notifies the
                        // server; a disabled one just marks the row off.
                        String isSubcribe = "0";
                        boolean isMessageEnabled = ByappsUtils.pushManager.isChannelEnabled("message");
                        if (isMessageEnabled) {
                            isSubcribe = "1";
                            ByappsUtils.pushManager.setMessageAgree(true);
                            ByappsUtils.pushManager.sendPushAgreeFromActivity("", isSubcribe, SettingsActivity.this);
                        }

                        // Index saved by setPushOn; if nothing was saved, the default 0 addresses
                        // the first row. The key is removed afterwards so a stale index is not
                        // reused.
                        int pushPosition = PrefUtil.getIntPref(appContext, pushPositionKey, 0);
                        Log.d(logTag, "pushPosition: " + pushPosition);

                        HashMap<String, String> item = menuAdapter.getItem(pushPosition);
                        item.put("on", isSubcribe);
                        menuAdapter.updateItem(item, pushPosition);
                        PrefUtil.removePref(appContext, pushPositionKey);
                    }
                });
    }

    /**
     * Sends this device's identifiers as a form POST. When the first element of the "result" array
     * has both "code" and "msg", the message is shown as a toast; parse and network failures are
     * only logged.
     */
    private void registerTester() {
        final String app_uid = PrefUtil.getStringPref(appContext, "app_uid", "");
        final String device_id = PrefUtil.getStringPref(appContext, "device_id", "");
        final String mem_id = ByappsUtils.userInfo.getInfo("ID");
        final String app_lang = ByappsUtils.getLanguageCode(appContext);

        String url = AppConfig.SERVER_BASE_URL + "/API6.1/register_tester.php";
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject result = jObj.getJSONArray("result").getJSONObject(0);

                    if (result.has("code") && result.has("msg")) {
                        showToast(result.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(logTag, "tester 등록 실패: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(logTag, "tester 등록 실패: " + error.getMessage());
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Each response's Set-Cookie header is stored under "cookie", and getHeaders sends
                // it back on later requests so the server sees the same session.
                String rawCookies = response.headers.get("Set-Cookie");
                ByappsUtils.savePreference(appContext, "cookie", rawCookies);

                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The declared content type matches the form encoding Volley uses for bodies built
                // from getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");

                if (!ByappsUtils.getCookiePref(appContext, "cookie").equals(""))
                    params.put("Cookie", ByappsUtils.getCookiePref(appContext, "cookie"));

                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Most values are captured when registerTester builds the request; app_ver is read
                // only when Volley asks for the body.
                params.put("app_id", "YOUR_APP_ID");
                params.put("app_uid", app_uid); //app_uid
                params.put("app_os", "android"); //android or iOS
                params.put("app_lang", app_lang); //언어
                params.put("app_ver", ByappsUtils.getAppVersionName(appContext));
                params.put("device_id", device_id);
                params.put("mem_id", mem_id);
                params.put("device_name", Build.MODEL);
                params.put("byapps_core_ver", "6.2.1");

                return params;
            }
        };

        // The request is queued on the shared request queue, so the listeners run later, after
        // this method has returned.
        ImageLoaders.getInstance(appContext).getRequestQueue().add(strReq);
    }

    @Override
    protected void onResume() {
        // A sub-screen may have changed badges, points or login state. So when the adapter exists,
        // the highlight is cleared and those rows are refreshed.
        super.onResume();

        Log.d(logTag, "onResume");
        Log.d(logTag, "fff:" + (menuAdapter != null));

        if (menuAdapter != null) {
            menuAdapter.setSelectedPosition(-1);
            refreshBadges();
        }


        // A pending URL overrides the screen: openMenuUrl sends it to the main screen and finishes
        // this activity.
        if (!pendingUrl.equals("")) {
            openMenuUrl(pendingUrl);
        }
    }

    /**
     * Reads the same four badge preferences as onCreate. onCreate zeroes the counters for menu
     * types the server menu lacks, so those stay at zero here.
     */
    private void refreshBadges() {
        newsBadge = PrefUtil.getIntPref(appContext, "badge_news", 0);
        couponBadge = PrefUtil.getIntPref(appContext, "badge_coupon", 0);
        pushBadge = PrefUtil.getIntPref(appContext, "badge_push", 0);
        pushAppBadge = PrefUtil.getIntPref(appContext, "badge_push_app", 0);

        updatePointView();
        updateMenuBadges();
    }

    /**
     * Walks every row and rewrites only its state fields. News, pms, pma and coupon rows get their
     * badge flag. The login row flips its type and label between "login" and "logout", so the tap
     * handler picks the matching action. The push toggle gets "on". Every row has a "type", so
     * section rows simply match no branch.
     */
    private void updateMenuBadges() {
        for (int i = 0; i < menuAdapter.getCount(); i++) {
            HashMap<String, String> item = menuAdapter.getItem(i);

            if (item.get("type").equals("news")) {
                item.put("new", (newsBadge > 0) ? "1" : "0");
                menuAdapter.updateItem(item, i);
            } else if (item.get("type").equals("pms")) {
                item.put("new", (pushBadge > 0) ? "1" : "0");
                menuAdapter.updateItem(item, i);
            } else if (item.get("type").equals("pma")) {
                item.put("new", (pushAppBadge > 0) ? "1" : "0");
                menuAdapter.updateItem(item, i);
            } else if (item.get("type").equals("coupon")) {
                item.put("new", (couponBadge > 0) ? "1" : "0");
                menuAdapter.updateItem(item, i);
            } else if (item.get("type").equals("login") || item.get("type").equals("logout")) {
                String loginType = (ByappsUtils.userInfo.isLoggedIn()) ? "logout" : "login";
                item.put("type", loginType);
                item.put("list", getString(ByappsUtils.userInfo.isLoggedIn() ? R.string.settings_logout : R.string.settings_login));
                menuAdapter.updateItem(item, i);
            } else if (item.get("type").equals("push")) {
                String subscribe = "0";
                if (ByappsUtils.pushManager.getMessageAgreeState() == 1) {
                    subscribe = "1";
                }
                item.put("on", subscribe);
                menuAdapter.updateItem(item, i);
            }
        }
    }

    //어댑터 초기화
    private void scheduleAdapterReset() {
        // A Handler created without a looper binds to the calling thread's looper, here the main
        // thread, so the reset runs on the UI thread 300 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                menuAdapter.setSelectedPosition(-1);
            }
        }, 300);
    }

    public void openLoginPage() {
        Log.d("gpgom>>", "ok");
        String baseUrl = ByappsUtils.getBaseUrl(this);
        String[] tmp = baseUrl.split("\\?");

        if (tmp.length > 1) {
            String get_param = tmp[1];
            if (!TextUtils.isEmpty(get_param))
                openMenuUrl(tmp[0] + "/member/login.html");
            else
                openMenuUrl(baseUrl + "/member/login.html");
        } else {
            openMenuUrl(baseUrl + "/member/login.html");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides the guide overlay if it is showing; only a second press closes the
        // screen with the custom animation.
        if (guideVisible) {
            guideVisible = false;
            RelativeLayout guideLayer = findViewById(R.id.guide);
            guideLayer.setVisibility(View.GONE);
        } else {
            closeActivity();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // The order of setup matters. The window feature request must come before setContentView,
        // and appContext must be set before the adapter and the preference reads use it.
        super.onCreate(savedInstanceState);
        screenMode = ByappsUtils.activityRegistry.addActivity(this);

        Intent intent = getIntent();
        dialogContent = intent.getStringExtra("dialogContent");

        //언어세팅 처리
        String setLang = PrefUtil.getStringPref(getApplicationContext(), "set_lang", "");
        // "set_lang" holds language and country joined by an underscore, such as "ko_KR"; a value
        // without an underscore makes langsp[1] throw. Resources are updated before setContentView
        // so the layout loads its strings in that locale.
        if (!setLang.equals("")) {
            String[] langsp = setLang.split("_");
            Locale myLocale = new Locale(langsp[0], langsp[1]);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.setLocale(myLocale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        // The status bar setting is a pipe-separated string whose first field must be a colour
        // Color.parseColor accepts; black is used when none is stored.
        String status = PrefUtil.getStringPref(getApplicationContext(), "status_set", "");
        if (status.equals("")) {
            status = "#000000";
        }

        String[] statusArr = status.split(Pattern.quote("|"));
        if (!AppConfig.allowRotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A custom title must be requested before content is set, and its layout is assigned right
        // after setContentView.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.parseColor(statusArr[0]));

        // On API 23 and up, a light status bar colour switches the system icons to dark so they
        // stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ByappsUtils.isColorDark(statusArr[0]) == false) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        setContentView(R.layout.activity_settings);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

        SettingsActivity.appContext = this;
        RelativeLayout topbar = findViewById(R.id.topBar);
        TextView toptitle = findViewById(R.id.topBartitle);
        toptitle.setText(getString(R.string.settings_title));

        listView = findViewById(R.id.listview);
        // Built after appContext is set, because it receives that context.
        menuAdapter = new SettingsAdapter(appContext);
        usernameView = findViewById(R.id.activity_setting_usernameTextView);

        //init some data
        String cscall = PrefUtil.getStringPref(appContext, "cscall", "");
        String menulinks = "";
        // The latest version falls back to "1.0" when none is stored.
        latestVersion = PrefUtil.getStringPref(appContext, "updatever", "1.0");

        // There are two menu sources. "settings_menu" is the server's full menu list and takes
        // precedence. In "settings_links", the first two entries relabel the news and coupon rows
        // and the later entries are external links.
        String settings_menu = PrefUtil.getStringPref(appContext, "settings_menu", "");
        String settings_links = PrefUtil.getStringPref(appContext, "settings_links", "");

        menulinks = settings_links;

        // The point panel shows when point login is enabled or the member already has points.
        boolean userLoggedIn = ByappsUtils.userInfo.isLoginPointEnabled();
        int userPoints = ByappsUtils.userInfo.getAppPoint();

        newsBadge = PrefUtil.getIntPref(appContext, "badge_news", 0);
        couponBadge = PrefUtil.getIntPref(appContext, "badge_coupon", 0);
        pushBadge = PrefUtil.getIntPref(appContext, "badge_push", 0);
        pushAppBadge = PrefUtil.getIntPref(appContext, "badge_push_app", 0);

        String topColor = PrefUtil.getStringPref(appContext, "navi_set", "");
        String tabBarColor = PrefUtil.getStringPref(appContext, "tabstyle", "");

        if (tabBarColor.equals("")) {
            tabBarColor = "#ffffff|default_1";
        }

        pushState = ByappsUtils.pushManager.getMessageAgreeState();

        ImageButton btnHome = findViewById(R.id.closeBtn);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // The top bar colour comes from "navi_set", or else from the first field of the tab style,
        // such as "#ffffff" from "#ffffff|default_1". A light colour gets dark title text and a
        // dark back button.
        if (topColor.equals("")) {
            topColor = tabBarColor.split(Pattern.quote("|"))[0];
        }

        if (ByappsUtils.isColorDark(topColor) == false) {
            toptitle.setTextColor(ByappsUtils.getColorCompat(appContext, R.color.text_default));
            btnHome.setBackgroundResource(R.drawable.btn_back_dark);
        }

        // The value "default" means white. The selection tint then inserts alpha 1A after the "#",
        // so "#3366cc" becomes "#1A3366cc", about 10 percent opacity. A white bar gets a
        // bottom-line background instead of a flat colour.
        if (topColor.equals("default"))
            topColor = "#ffffff";

        //set SelectedColor
        menuAdapter.setSelectedColor(topColor.replace("#", "#1A"));
        if (topColor.equals("#ffffff")) {
            topbar.setBackgroundResource(R.drawable.line_bg_bottom);
        } else {
            topbar.setBackgroundColor(Color.parseColor(topColor));
        }
        appVersion = ByappsUtils.getAppVersionName(appContext);

        //Setup my point

        myPointLayout = findViewById(R.id.myPoint);
        if (userLoggedIn == true || userPoints > 0) {
            String tabColor = "#ffffff";
            String pos = "";
            String[] tabsp = tabBarColor.split(Pattern.quote("|"));
            // With fewer than two fields the tab style is read again with the same default. Only
            // the first field sets the panel colour, and any non-hex value falls back to white.
            if (tabsp.length < 2) {
                tabBarColor = PrefUtil.getStringPref(appContext, "tabstyle", "");
                if (tabBarColor.equals("")) {
                    tabBarColor = "#ffffff|default_1";
                }
                tabsp = tabBarColor.split(Pattern.quote("|"));
                if (tabsp.length > 1) {
                    pos = tabsp[1];
                }
            } else {
                pos = tabsp[1];
            }
            if (ByappsUtils.isHexColor(tabsp[0]))
                tabColor = tabsp[0];

            Boolean isDarkColor = ByappsUtils.isColorDark(tabColor);

            if (tabColor.equals("#ffffff")) {
                myPointLayout.setBackgroundResource(R.drawable.line_bg);
            } else {
                myPointLayout.setBackgroundColor(Color.parseColor(tabColor));
            }

            // A light panel needs dark text and the dark point icon to stay readable.
            if (isDarkColor == false) {
                TextView pointTitle = findViewById(R.id.point_title);
                TextView pointView = findViewById(R.id.point);
                TextView pointUnit = findViewById(R.id.point_unit);
                ImageView pointIcon = findViewById(R.id.icon_point);
                pointTitle.setTextColor(ByappsUtils.getColorCompat(appContext, R.color.text_default));
                pointView.setTextColor(ByappsUtils.getColorCompat(appContext, R.color.text_default));
                pointUnit.setTextColor(ByappsUtils.getColorCompat(appContext, R.color.text_default));
                pointIcon.setImageResource(R.drawable.icon_point_dark);

                usernameView.setTextColor(ByappsUtils.getColorCompat(appContext, R.color.text_default));
            }
            updatePointView();

            myPointLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPointPage();
                }
            });
        } else {
            myPointLayout.setVisibility(View.GONE);
        }

        //Setup menus
        boolean isNews = false;
        // Tracks which badge types the server menu contains. Counters for absent types are reset
        // to zero below, so stale badges do not come back through refreshBadges.
        boolean isPush = false;
        boolean isPushApp = false;
        boolean isCoupon = false;
        // Default labels for the built-in rows; blanking a label later suppresses its row.
        String menuNews = getString(R.string.settings_menu_news);
        String menuCou = getString(R.string.settings_menu_coupon);
        String menuPush = getString(R.string.settings_menu_message);
        String menuPushApp = getString(R.string.settings_menu_message_apptalk);

        String list_txt = "";

        HashMap<String, String> x = new HashMap<String, String>();
        // The literal "null" counts as a configured but empty server menu. It adds no rows, yet
        // the badges are still reset and the default rows still suppressed.
        if (!settings_menu.equals("")) {
            if(!settings_menu.equals("null")) {
                x = new HashMap<String, String>();

                x.put("type", "section");
                x.put("list", "");
                menuAdapter.addItem(x);

                // Entries are separated by "{|}" and fields by "{}", with Pattern.quote making
                // both literal. "news{}Notices{|}cscenter{}12345{}Help" yields a news row labelled
                // "Notices" and a support row labelled "Help" that calls 12345. Each entry needs
                // at least two fields.
                String[] t = settings_menu.split(Pattern.quote("{|}"));
                for (int i = 0; i < t.length; i++) {
                    if (!t[i].equals("")) {
                        String[] t2 = t[i].split(Pattern.quote("{}"));

                        if (t2[0].equals("cscenter")) {
                            x = new HashMap<String, String>();
                            x.put("type", "cscenter");
                            // The support label comes from the third field or the default string.
                            // A call value that starts with neither "http" nor "byapps" is
                            // appended in bold after HTML spaces.
                            if (t2.length > 2 && !t2[2].equals("")) {
                                list_txt = t2[2];
                            } else
                                list_txt = getString(R.string.settings_menu_cscenter);

                            if (!t2[1].startsWith("http") && !t2[1].startsWith("byapps"))
                                list_txt += " &nbsp; &nbsp; &nbsp; <b>" + t2[1] + "</b>";

                            x.put("list", list_txt);
                            x.put("call", t2[1]);
                            menuAdapter.addItem(x);
                        } else if (!t2[0].equals("")) {
                            // Known types get their badge flag; any other type is added with flag
                            // "0" and label t2[1].
                            int newCount = 0;
                            if (t2[0].equals("news")) {
                                newCount = newsBadge;
                                isNews = true;
                            } else if (t2[0].equals("pms")) {
                                newCount = pushBadge;
                                isPush = true;
                            } else if (t2[0].equals("pma")) {
                                newCount = pushAppBadge;
                                isPushApp = true;
                            } else if (t2[0].equals("coupon")) {
                                newCount = couponBadge;
                                isCoupon = true;
                            }

                            x = new HashMap<String, String>();
                            x.put("type", t2[0]);
                            x.put("list", t2[1]);
                            x.put("new", (newCount > 0) ? "1" : "0");
                            menuAdapter.addItem(x);
                        }
                    }
                }
            }

            if (!isNews)
                PrefUtil.putIntPref(appContext, "badge_news", 0);
            if (!isPush)
                PrefUtil.putIntPref(appContext, "badge_push", 0);
            if (!isPushApp)
                PrefUtil.putIntPref(appContext, "badge_push_app", 0);
            if (!isCoupon)
                PrefUtil.putIntPref(appContext, "badge_coupon", 0);

            // The server menu replaces all default rows, including the support number from
            // "cscall".
            menuNews = "";
            menuPush = "";
            cscall = "";
            menuCou = "";
            menuPushApp = "";
        } else if (!settings_links.equals("")) {
            // Only the first two entries are read here. Index 0 relabels news unless it is
            // "default". Index 1 hides coupons with "N", keeps the default label with "Y", or
            // relabels them. Later entries are the external links added further down.
            String[] t = settings_links.split(Pattern.quote("{|}"));
            for (int i = 0; i < t.length; i++) {
                if (!t[i].equals("")) {
                    String[] t2 = t[i].split(Pattern.quote("{}"));

                    if (i == 0) {
                        if (!t2[0].equals("default"))
                            menuNews = t2[0];
                    } else if (i == 1) {
                        if (t2[0].equals("N"))
                            menuCou = "";
                        else if (!t2[0].equals("Y"))
                            menuCou = t2[0];
                    } else if (!t2[0].equals("") && !t2[1].equals("")) {
                        break;
                    }
                }
            }
        } else {
            // With neither source, the coupon row is dropped while the default news and message
            // rows stay.
            menuCou = "";
        }

        // A separator comes before this block only when news, coupon or support rows will follow;
        // message rows alone do not add one.
        if (!menuNews.equals("") || !menuCou.equals("") || !cscall.equals("")) {
            x = new HashMap<String, String>();
            x.put("type", "section");
            x.put("list", "");
            menuAdapter.addItem(x);
        }

        if (!menuNews.equals("")) {
            x = new HashMap<String, String>();
            x.put("type", "news");
            x.put("list", menuNews);
            x.put("new", (newsBadge > 0) ? "1" : "0");
            menuAdapter.addItem(x);
        }
        if (!menuPush.equals("")) {
            x = new HashMap<String, String>();
            x.put("type", "pms");
            x.put("list", menuPush);
            x.put("new", (pushBadge > 0) ? "1" : "0");
            menuAdapter.addItem(x);
        }

        if (!menuPushApp.equals("")) {
            x = new HashMap<String, String>();
            x.put("type", "pma");
            x.put("list", menuPushApp);
            x.put("new", (pushAppBadge > 0) ? "1" : "0");
            menuAdapter.addItem(x);
        }

        if (!menuCou.equals("")) {
            x = new HashMap<String, String>();
            x.put("type", "coupon");
            x.put("list", menuCou);
            x.put("new", (couponBadge > 0) ? "1" : "0");
            menuAdapter.addItem(x);
        }

        if (!cscall.equals("")) {
            x = new HashMap<String, String>();
            x.put("type", "cscenter");
            x.put("list", getString(R.string.settings_menu_cscenter) + " &nbsp; &nbsp; &nbsp; <b>" + cscall + "</b>");
            x.put("call", cscall);
            menuAdapter.addItem(x);
        }

        //login logout menu
        x = new HashMap<String, String>();
        x.put("type", "section");
        x.put("list", "");
        menuAdapter.addItem(x);

        // The login row appears only when the login menu feature is on; its type decides whether a
        // tap logs in or out.
        if (ByappsUtils.userInfo.isLoginMenuEnabled()) {
            x = new HashMap<String, String>();
            String typeStr = (ByappsUtils.userInfo.isLoggedIn()) ? "logout" : "login";
            String loginStr = getString((ByappsUtils.userInfo.isLoggedIn()) ? R.string.settings_logout : R.string.settings_login);

            x.put("type", typeStr);
            x.put("list", loginStr);
            Log.d(logTag, x.toString());

            menuAdapter.addItem(x);
        }

        // The push toggle row is always present; its "on" flag is "1" only for consent state 1.
        x = new HashMap<String, String>();
        x.put("type", "push");
        x.put("list", getString(R.string.settings_menu_push));
        x.put("on", (ByappsUtils.pushManager.getMessageAgreeState() == 1) ? "1" : "0");
        menuAdapter.addItem(x);

        // Links start at entry index 2 of the links string, so at least three entries are needed
        // before a separator and link rows are added. Each valid entry is "title{}url".
        if (!menulinks.equals("")) {
            String[] t = menulinks.split(Pattern.quote("{|}"));
            int ico = 1;
            if (t.length > 2) {
                x = new HashMap<String, String>();
                x.put("type", "section");
                x.put("list", "");
                menuAdapter.addItem(x);

                for (int i = 2; i < t.length; i++) {
                    if (!t[i].equals("")) {
                        String[] t2 = t[i].split(Pattern.quote("{}"));

                        if (!t2[0].equals("") && !t2[1].equals("")) {
                            // Known hosts and order paths get named icons; other links take the
                            // generic icons link1 to link4 in turn. Trace: the first generic link
                            // gets link1 and the counter moves to 2; the fourth gets link4 and the
                            // counter reaches 5, which resets to 1. Named icons never advance the
                            // cycle.
                            String iconName = "link" + ico;
                            if (t2[1].contains("facebook.com")) {
                                iconName = "facebook";
                            } else if (t2[1].contains("twitter.com")) {
                                iconName = "twitter";
                            } else if (t2[1].contains("kakao.com")) {
                                iconName = "kakaostory";
                            } else if (t2[1].contains("instagram.com")) {
                                iconName = "instagram";
                            } else if (t2[1].contains("blog") || t2[1].contains("tistory.com")) {
                                iconName = "blog";
                            } else if (t2[1].contains("myshop/order/list") || t2[1].contains("m/order_list") || t2[1].contains("myp/orderlist")) {
                                iconName = "delivery";
                            } else {
                                ico++;
                            }

                            if (ico > 4)
                                ico = 1;

                            x = new HashMap<String, String>();
                            x.put("type", "link");
                            x.put("icon", iconName);
                            x.put("list", t2[0]);
                            x.put("link", t2[1]);
                            menuAdapter.addItem(x);
                        }
                    }
                }
            }
        }

        x = new HashMap<String, String>();
        x.put("type", "section");
        x.put("list", "");
        menuAdapter.addItem(x);

        String last_country_code = PrefUtil.getStringPref(appContext, "app_lang", "");
        // The language row shows only after a language has been stored. Its subtitle is the native
        // name for the current code, or null for codes not in the map.
        if (!last_country_code.equals("")) {
            HashMap<String, String> country_list = new HashMap<String, String>();
            country_list.put("ko", "한국어");
            country_list.put("en", "English");
            country_list.put("ja", "日本語");
            country_list.put("zh", "简体中文");
            country_list.put("tw", "繁體中文");
            country_list.put("vi", "Tiếng Việt");

            String cur_country = ByappsUtils.getLanguageCode(appContext);
            x = new HashMap<String, String>();
            x.put("type", "lang");
            x.put("list", getString(R.string.current_lang));
            x.put("subtxt", country_list.get(cur_country));
            menuAdapter.addItem(x);

            x = new HashMap<String, String>();
            x.put("type", "section");
            x.put("list", "");
            menuAdapter.addItem(x);
        }

        //version
        String status_txt = "";
        // The version row's subtitle says whether a newer stored version exists; tapping the row
        // runs showUpdateDialog.
        if (ByappsUtils.isSecondGreater(appVersion, latestVersion)) {
            status_txt = getString(R.string.toast_msg_new_version);
        } else {
            status_txt = getString(R.string.toast_msg_latest_version);
        }
        x = new HashMap<String, String>();
        x.put("type", "version");
        x.put("list", getString(R.string.current_version) + " <b>" + appVersion + "</b>");
        x.put("subtxt", status_txt);
        menuAdapter.addItem(x);

        x = new HashMap<String, String>();
        x.put("type", "section");
        x.put("list", "");
        menuAdapter.addItem(x);

        //Debug
        String public_ip = PrefUtil.getStringPref(appContext, "public_ip", "");
        Log.d(logTag, "public_ip:"+public_ip);
        // The debug row shows only when the public IP is known and appears in the fixed list or
        // the comma-separated debug_ip preference (both prefs default to "").
        if (!public_ip.equals("")) {
            ArrayList<String> list = new ArrayList<String>();
            list.add("203.0.113.10");
            list.add("203.0.113.11");
            list.add("203.0.113.12");
            list.add("203.0.113.13");
            list.add("203.0.113.14");
            String debug_ip = PrefUtil.getStringPref(appContext, "debug_ip", "");
            Log.d(logTag, "debug_ip:"+debug_ip);
            if (!debug_ip.equals("")) {
                // Entries are split on commas and compared exactly by indexOf, so any spaces
                // around them stay part of the address.
                String[] t = debug_ip.split(Pattern.quote(","));
                for (int i = 0; i < t.length; i++) {
                    list.add(t[i]);
                }
            }
            if (list.indexOf(public_ip) >= 0) {
                // The debug row's subtitle shows the build's development mode value.
                String contentStr = AppConfig.APP_DEV_MODE;
                x = new HashMap<String, String>();
                x.put("type", "debug");
                x.put("list", "디버깅");
                x.put("subtxt", contentStr);
                menuAdapter.addItem(x);
            }
        }

        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(logTag, "listView.setOnItemClickListener:" + menuAdapter.getItem(i).get("list"));
                // Highlights the tapped row, then dispatches on its type. Section rows and the
                // push toggle have no branch here, so tapping them only highlights.
                menuAdapter.setSelectedPosition(i);
                String type = menuAdapter.getItem(i).get("type");
                Log.d(logTag, "listView.setOnItemClickListener type:" + type);
                if (type.equals("news")) {
                    openWebview(menuAdapter.getItem(i).get("list"), AppConfig.SERVER_BASE_URL + "/API6.1/news_feed.php", true, true);
                } else if (type.equals("pms")) {
                    openWebview(menuAdapter.getItem(i).get("list"), AppConfig.SERVER_BASE_URL + "/API6.1/push_feed.php", true, true);
                } else if (type.equals("pma")) {
                    openWebview(menuAdapter.getItem(i).get("list"), AppConfig.SERVER_BASE_URL + "/API6.1/push_feed_apptalk.php", true, true);
                } else if(type.equals("coupon")) {
                    openWebview(menuAdapter.getItem(i).get("list"), AppConfig.SERVER_BASE_URL + "/API6.1/app_coupon.php", true, true);
                } else if (type.equals("cscenter")) { //CS CENTER
                    String t = menuAdapter.getItem(i).get("call");
                    // A support value that is not a link is treated as a phone number and opened
                    // in the dialer, which needs no call permission. "byapps" values go to the
                    // main screen, and http values to a web view titled with the row label.
                    if(!t.startsWith("http") && !t.startsWith("byapps")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + t));
                        startActivity(intent);
                    } else if (t.startsWith("byapps")) {
                        openMenuUrl(t);
                    } else {
                        openWebview(menuAdapter.getItem(i).get("list"), t, false, true);
                    }
                }
                else if (type.equals("login")) { //LOGIN
                    openLoginPage();
                } else if (type.equals("logout")) { //LOGOUT
                    // Logging out is LoginManager.logout: the page logs the shop session out
                    // (byJS.logoutAct), the stored login is cleared and settings closes.
                    ByappsUtils.userInfo.setLogin(false);
                    // Finishing without overridePendingTransition uses the default exit animation
                    // rather than the custom one in closeActivity.
                    finish();
                } else if (type.equals("link")) {
                    openPopMenuLink(menuAdapter.getItem(i).get("link"));
                } else if (type.equals("lang")) {
                    openLangSettings();
                } else if (type.equals("debug")) {
                    openDebugSettings();
                } else if (type.equals("version")) {
                    showUpdateDialog();
                }
            }
        });
        // pushSettingsLauncher stays null until this line runs.
        registerActivityResult();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void openNotiSettings() {
        // Opens the notification settings screen with the same flag and animations as the other
        // sub-screens.
        Intent intent = new Intent(appContext, NotiSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
    }

    //오레오(API 26) 이상 버전용
    @TargetApi(Build.VERSION_CODES.O)
    public void setPushOn(int pushPosition, Boolean isSubscribe) {
        Log.d(logTag, "set_push:" + pushPosition);
        // Saves the row index first, so the result callback can find the row if the system
        // settings screen opens. With the message channel enabled, the choice is applied directly:
        // consent is stored, the row's "on" is set to "1" or "0", and the server is notified.
        // Otherwise only the system settings screen opens, and the callback updates the row on
        // return.
        PrefUtil.putIntPref(appContext, pushPositionKey, pushPosition);

        boolean isMessageEnabled = ByappsUtils.pushManager.isChannelEnabled("message");
        if (isMessageEnabled) {
            //리타겟팅 on / off 부분
            ByappsUtils.pushManager.setMessageAgree(isSubscribe);

            String isEnabled = "0";
            if (isSubscribe)
                isEnabled = "1";

            HashMap<String, String> item = menuAdapter.getItem(pushPosition);
            item.put("on", isEnabled);
            menuAdapter.updateItem(item, pushPosition);

            ByappsUtils.pushManager.sendPushAgreeFromActivity("", isEnabled, this);
        } else {
            //최초 on,off 
            ByappsUtils.pushManager.openPushSettings("", pushSettingsLauncher);
        }
    }

    public void showAlert(Context context, String msg) {
        // Shows a one-button dialog in the given context; keeping it in a field lets the button
        // dismiss it.
        alertDialog = new CustomDialog(
                context,
                context.getString(R.string.app_name),
                msg,
                "",
                Gravity.CENTER,
                context.getString(android.R.string.yes),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    public void showToast(String msg) {
        // Uses the static context, so toasts go through the most recently created instance.
        ToastUtil.show(appContext, msg);
    }
}
