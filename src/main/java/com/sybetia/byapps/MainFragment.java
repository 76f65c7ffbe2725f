/*
 * Hosts the app's main web view and bottom tab menu, and routes URLs and tracking posts through
 * them. onCreateView inflates the layout and shows a test strip in DEV mode. It then calls
 * initMain, which reads preferences and builds the tab menu from a delimited string. initMain also
 * adds a keyboard-aware overlay that hides and restores the menu, hands this fragment to the web
 * view, loads the page and passes the start URL to deep-link handling. handleUrl sends banner
 * links to postBannerPoint and every other path to ByappsUtils.openUrl. The static appContext, set
 * in onAttach, is shared by all instances and used by sendPopClick.
 */
package com.sybetia.byapps;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class MainFragment extends Fragment {

    /**
     * Kept so showAlert can tell whether an alert is already on screen; it is replaced only when
     * it is null or no longer showing.
     */
    public CustomDialog alertDialog;

    public ByappsWebView webView;

    public TabMenu tabMenu;

    private String logTag ="*>FragmentMain";

    /**
     * currentUrl starts empty and changes only through setCurrentUrl.
     */
    private String currentUrl = "", startMode = "init";


    private void showAlert(String msg, boolean isAlert) {

        if (isAlert) {

            // True when no dialog has been made yet or the last one was dismissed, so two alerts
            // never stack; a second alert while one is showing falls through to a toast.
            if (alertDialog == null || (alertDialog != null && !alertDialog.isShowing())) {
                // The single yes button dismisses whatever dialog the field holds when it is
                // clicked, which is the one built here unless a later call replaced it.
                alertDialog = new CustomDialog(getActivity(), getString(R.string.app_name), msg, "", Gravity.CENTER, getString(android.R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
                return;
            }
        }
        //알림창이 이미 떠 있거나 알림창이 아니면 토스트로 표시
        ToastUtil.show(getContext(), msg);
    }


    /**
     * Sets a cookie on the host of the saved home URL, or of the base URL when the home URL pref
     * is empty, so it matches the site the web view starts on.
     */
    public void setCookieWithExpiry(String _val, int _days) {

        final String homeUrl = PrefUtil.getStringPref(getContext(), "homeurl", "");
        final String setUrl = homeUrl.equals("") ? ByappsUtils.getBaseUrl(getContext()) : homeUrl;
        String host = ByappsUtils.getDomainFromUrl(setUrl);
        // Days become seconds before formatting: 7 days gives 7 * 86400 = 604800. The product is
        // int math, so any value above 24855 days overflows.
        String expDate = ByappsUtils.formatCookieDate(_days * 60 * 60 * 24);

        // The expiry is appended as a cookie attribute, for example "key=val; expires=<date>", and
        // flush then writes the cookie store to persistent storage.
        CookieManager.getInstance().setCookie(host, _val + "; expires=" + expDate);
        CookieManager.getInstance().flush();
    }


    public void setCurrentUrl(String url) {
        currentUrl = url;
    }


    /**
     * A locked screen stops the pager's swipe; unlocked allows it. This assumes the host activity
     * is MainActivity, otherwise the cast throws.
     */
    public void setActivityLocked(boolean locked) {
        ((MainActivity)getActivity()).setSwipeEnabled(!locked);
    }


    /**
     * Overwritten by each showDialog call, and its button listener dismisses whatever dialog the
     * field holds at click time.
     */
    private CustomDialog popupDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView");
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_main, container, false);

        itemBody = root.findViewById(R.id.itemBody);

        // The test strip is built only when APP_DEV_MODE is exactly "DEV". The device-info entry
        // is set GONE, yet its click listener is still attached below.
        if (AppConfig.APP_DEV_MODE.equals("DEV")) {

            LinearLayout layoutTest = root.findViewById(R.id.fragment_main_testLayout);
            TextView showDevice = root.findViewById(R.id.fragment_main_test_show_deviceTextView);
            TextView downJS = root.findViewById(R.id.fragment_main_test_down_scriptTextView);
            layoutTest.setVisibility(View.VISIBLE);
            showDevice.setVisibility(View.GONE);

            //개발 모드 테스트용 메뉴
            downJS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Casts the static MainActivity.appContext to MainActivity, so it must hold
                    // that activity when the button is tapped.
                    Log.i(logTag, "start download inject script");
                    ((MainActivity)MainActivity.appContext).downloadInjectScript();
                }
            });

            showDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final String app_uid = PrefUtil.getStringPref(getContext(), "app_uid", "");
                    final String device_id = PrefUtil.getStringPref(getContext(), "device_id", "");

                    // Either ID shows as empty text when its pref was never saved, because both
                    // reads default to "".
                    showDialog(getContext(), "appUid:" + app_uid + "\n\ndeviceId: " + device_id);
                }
            });
        }

        // Runs before the view is returned, so webView and tabMenu are set by the time the host
        // can reach this fragment.
        initMain(root);
        return root;
    }


    public void setIntentUrl(String path) {

        Log.d(logTag, "set_url>>" + path);

        // Needs the fragment to be attached, since getActivity supplies the intent passed along
        // with the path.
        ByappsUtils.handleDeeplink(getActivity().getIntent(), path);
    }


    public void showDialog(Context ctx, String msg) {
        popupDialog = new CustomDialog(ctx, ctx.getString(R.string.app_name), msg, "", Gravity.CENTER, ctx.getString(android.R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });
        popupDialog.show();
    }


    public String getCurrentUrl() {
        return currentUrl;
    }


    /**
     * Static, so it is shared by every instance and keeps the context of whichever fragment
     * attached last.
     */
    public static Context appContext;


    /**
     * Builds a form-encoded body from app, language and member values plus the banner number, and
     * posts it through the web view. With bnum "42" the body ends in "&rid=42".
     */
    public void postBannerPoint(String bnum) {

        String pointURL = AppConfig.SERVER_BASE_URL + "/API6.1/check_banner_point.php";

        String app_ver = ByappsUtils.getAppVersionName(getContext());
        String lang = ByappsUtils.getLanguageCode(getContext());
        String app_uid = PrefUtil.getStringPref(getContext(), "app_uid", "");
        String mem_id = ByappsUtils.userInfo.getInfo("ID");
        String mem_type = ByappsUtils.userInfo.getMemberType();

        String params = "app_id=your_app_id" + "&app_os=android"
                + "&app_ver=" + app_ver
                + "&app_uid=" + app_uid
                + "&app_lang=" + lang
                + "&mem_id=" + mem_id
                + "&mem_type=" + mem_type
                + "&rid=" + bnum;

        // postUrl sends the bytes as a POST body and loads the server's response in the web view,
        // replacing the current page.
        webView.postUrl(pointURL, params.getBytes());
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(logTag, "onAttach");

        appContext = context;
    }


    public void openUrl(String path) {

        // A plain open never forces the main view.
        handleUrl(path, false);
    }


    /**
     * Banner links are tracked by the number after their "?" and not navigated. Every other path, including an empty one, is
     * opened as a full web page with a point URL chosen from its content.
     */
    public void handleUrl(String path, boolean isForceMain) {

        if (!path.equals("") && path.contains("byapps://bannerLink")) {

            String[] tempGetData = path.split(Pattern.quote("byapps://bannerLink?"));
            if (tempGetData.length > 1) postBannerPoint(tempGetData[1]);
        }
        else {

            String pointUrl;
            // Paths carrying the retarget marker report to the retarget endpoint; every other
            // path, an empty one included, uses the default point URL.
            if (path.contains("byapps_mai_retarget")) {
                pointUrl = AppConfig.SERVER_BASE_URL + "/retarget-push";
            }
            else {
                // "checkActionPoint()" is joined as literal text into the URL and is not a method
                // call.
                pointUrl = AppConfig.SERVER_BASE_URL + "/" + "checkActionPoint()";
            }

            ByappsUtils.openUrl(path, pointUrl, isForceMain);
        }
    }


    public void initMain(View root) {

        // Each pref has a default, so an empty preference store still gives utf-8, a visible menu
        // without animation, no tabs and an empty home URL.
        final String txtEncode = PrefUtil.getStringPref(getContext(), "txtencode", "utf-8");
        final boolean showTabMenu = PrefUtil.getBooleanPref(getContext(), "bottom_menu_show", true);
        final boolean showTabAni = PrefUtil.getBooleanPref(getContext(), "bottom_menu_ani", false);
        final String tabJson = PrefUtil.getStringPref(getContext(), "tab_menu_sets", "");
        final String homeUrl = PrefUtil.getStringPref(getContext(), "homeurl", "");

        Log.d(logTag, "initMain:" + homeUrl);

        // An empty home URL falls back to the base URL, and this value becomes both the start URL
        // and the deep-link target below.
        final String setUrl = homeUrl.equals("") ? ByappsUtils.getBaseUrl(getContext()) : homeUrl;

        ProgressBar progress = root.findViewById(R.id.progress_horizontal);
        itemBody = root.findViewById(R.id.itemBody);
        webView = root.findViewById(R.id.webview);

        {   //하단 메뉴 처리
            tabMenu = root.findViewById(R.id.bottomMenu);
            tabMenu.clearItems();

            // Items are separated by "{|}" and fields by "{}", and both are quoted because braces
            // and the pipe are regex syntax. For example "Home{}/a{}h.png{|}Cart{}/b" gives two
            // tabs, and the second has an empty img.
            final String[] tabDatas = tabJson.split(Pattern.quote("{|}"));
            for (int i = 0; i < tabDatas.length; i++) {
                // Empty pieces are skipped, which covers an empty tabJson: split("") yields [""],
                // so the menu ends up with no items.
                if (tabDatas[i].equals("")) continue;

                Map<String, Object> map = new HashMap<>();
                String[] tabProp = tabDatas[i].split(Pattern.quote("{}"));

                map.put("name", tabProp[0]);
                map.put("url", (tabProp.length >= 2 ? tabProp[1] : ""));
                map.put("img", (tabProp.length >= 3 ? tabProp[2] : ""));
                // Each tab starts with a badge count of zero.
                map.put("bcnt", 0);

                tabMenu.addItem(map);
            }
            // Runs once after every item is added, so the menu draws its full list in one pass.
            tabMenu.render();

            // The overlay is added to the activity at full size, so it sees keyboard changes for
            // the whole screen. Each initMain call adds another one.
            KeyboardAwareLayout keyboardLayout = new KeyboardAwareLayout(getActivity());

            getActivity().addContentView(keyboardLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            keyboardLayout.setOnShownKeyboard(new KeyboardAwareLayout.OnKeyboardShownListener() {

                @Override
                public void onKeyboardShown() {

                    // The web view is told about the keyboard whether or not the tab menu is in
                    // use.
                    webView.isKeyboardShown = true;
                    // Toggling only when the menu is configured as shown keeps a menu that prefs
                    // hide from appearing when the keyboard closes.
                    if (showTabMenu) {
                        //키보드 노출시 탭메뉴 감추기
                        if (tabMenu.getVisibility() == View.VISIBLE) {
                            tabMenu.setVisibility(View.GONE);
                        }
                    }
                }
            });

            keyboardLayout.setOnHiddenKeyboard(new KeyboardAwareLayout.OnKeyboardHiddenListener() {
                @Override
                public void onKeyboardHidden() {

                    webView.isKeyboardShown = false;
                    if (showTabMenu) {
                        //키보드 종료시 탭메뉴 보여주기
                        if (tabMenu.getVisibility() == View.GONE) {
                            tabMenu.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });



        }

        // The web view receives this fragment before the page load starts.
        webView.setFragmentMain(this);

        // Passes the text encoding, progress bar, tab menu and its show flag read from prefs.
        webView.loadPage("fragmentmain", txtEncode, progress, 0, Boolean.TRUE, tabMenu, showTabMenu, null, null);
        // setUrl already falls back to the base URL, so this second check only matters if that
        // result was also empty.
        webView.startUrl = setUrl.equals("") ? ByappsUtils.getBaseUrl(getContext()) : setUrl;
        // The start URL goes to deep-link handling together with the activity's intent.
        setIntentUrl(setUrl);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
    }


    public RelativeLayout itemBody;

    //팝업 배너 클릭 전송
    public void sendPopClick(String rid, String clickURL) {

        ((ByappsApplication)getActivity().getApplication()).entryCode = "pop_" + rid;

        // The entry code is set to "pop_" plus rid first. With rid "5" it becomes "pop_5" and idx
        // is "5", and the form is then posted to clickURL.
        Map<String, String> params = new HashMap<>();

        params.put("op", "click_pop");

        params.put("app_id", "your_app_id");
        params.put("app_uid", PrefUtil.getStringPref(getContext(), "app_uid", ""));
        params.put("app_os", "android");
        params.put("app_lang", ByappsUtils.getLanguageCode(getContext()));

        params.put("idx", rid);

        params.put("mem_id", ByappsUtils.userInfo.getInfo("ID"));
        params.put("mem_type", ByappsUtils.userInfo.getMemberType());

        // Uses the static appContext, so onAttach must already have run. The response is received
        // and dropped.
        ByappsUtils.postRequest(logTag, appContext, clickURL, params, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }


}
