/*
 * Wraps an Android WebView for a shop page. loadPage sets the settings, user agent, tab menu,
 * close buttons, clients and JavaScript bridges, and then the caller loads a page. Each navigation
 * passes through overrideUrl. It hands app-scheme links, shop-number links, auth links, the login
 * page and (in the main tab) server pages to other app components, and the page loads only the
 * rest. A window.open creates one popup WebView laid over the activity content. File chooser,
 * camera/microphone and location requests wait in fields until the host activity forwards its
 * results to handleActivityResult or handleRequestPermissionsResult with the matching request
 * code.
 */
package com.sybetia.byapps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's web view. byapps:// links go to the host (the main tab or the in-app browser), Cafe24
 * auth links to the LoginManager, the main tab's server pages (feeds, retarget) to
 * MainActivity.openPopup, window.open pages to popupWebView, and file chooser and permission
 * requests to the activity.
 */
public class ByappsWebView extends WebView {

    private String logTag = "*>ByappsWebView";

    // request codes the activities hand back to handleActivityResult / handleRequestPermissionsResult
    public static final int FILE_CHOOSER_REQUEST = 2;
    /**
     * Kept distinct from the geolocation code so handleRequestPermissionsResult can tell which
     * pending callback a result belongs to.
     */
    public static final int WEB_PERMISSION_REQUEST = 1101;
    public static final int GEO_PERMISSION_REQUEST = 1102;

    // JavaScript names under which the page reaches the app
    public static final String JS_BRIDGE_NAME = "JsBridge";
    public static final String JS_LOGIN_NAME = "LoginBridge";

    /**
     * The leading space separates the tag from the base user agent when the two are joined in
     * setUserAgent.
     */
    private static final String APP_UA_TAG = " inapp_android";

    /**
     * Set by onPageStarted and onPageFinished, but only for this view and never for the popup.
     */
    public String url = "";
    /**
     * Read by the close-popup button listener: while it is empty, the quit-the-app branch never
     * fires.
     */
    public String startUrl = "";
    public boolean fromSettings = false;
    public String animationType = "side";
    /**
     * Set true by openUrl and by overrideUrl when the page keeps a link; nothing in this class
     * sets it back to false.
     */
    public boolean isNewNavigation = false;
    public boolean injectScriptLatest = false;
    public boolean tabHidden = false;
    public boolean isKeyboardShown = false;
    public boolean popupWindowOpen = false;
    public boolean isLandscape = false;
    public boolean tabRelayoutPending = false;
    public boolean backPressConsumed = false;
    public TabMenu tabMenu;
    /**
     * At most one popup exists at a time, because onCreateWindow closes any previous one before
     * creating the next.
     */
    public WebView popupWebView;

    private MainFragment fragmentMain;
    private ProgressBar progressBar;
    private int popupTopOffset = 0;
    private String baseUserAgent;
    /**
     * Each pending callback below is kept until the matching activity result arrives, and is then
     * answered and nulled so it is used only once.
     */
    private ValueCallback<Uri[]> fileCallback;
    private PermissionRequest pendingPermission;
    private GeolocationPermissions.Callback geoCallback;
    private String geoOrigin;

    public ByappsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragmentMain(MainFragment fragment) {
        fragmentMain = fragment;
    }

    /**
     * Applies the text encoding, the progress bar, the top offset and the tab menu, and sets the
     * clients and the JavaScript interfaces. The page itself is loaded by the caller.
     */
    public void loadPage(String mode, String encoding, ProgressBar progress, int topOffset, Boolean appUserAgent,
                         TabMenu menu, boolean showMenu, Button closeTodayBtn, Button closePopBtn) {
        Log.d(logTag, "loadPage:" + mode);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName(encoding);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        // The untagged agent is kept so setUserAgent can switch the app tag on and off without
        // adding it twice.
        baseUserAgent = settings.getUserAgentString();
        setUserAgent(appUserAgent);

        progressBar = progress;
        popupTopOffset = topOffset;

        tabMenu = menu;
        // Recorded even when menu is null; relayoutTabMenu checks it before rendering.
        tabHidden = !showMenu;
        if (menu != null) {
            menu.setWebView(this);
            menu.setVisibility(showMenu ? View.VISIBLE : View.GONE);
        }

        if (closeTodayBtn != null) {
            closeTodayBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves today's date under "notToday" before closing the host activity.
                    PrefUtil.putStringPref(getContext(), "notToday", ByappsUtils.getTodayDate());
                    finishHost();
                }
            });
        }
        if (closePopBtn != null) {
            closePopBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // on the exit popup the button reads "quit": the app closes with it
                    if (startUrl.contains("/API6.1/app_finish_popup.php") && MainActivity.appContext instanceof Activity) {
                        ((Activity) MainActivity.appContext).finish();
                    }
                    // On the exit popup the shared app activity has already been finished above;
                    // this then also closes the activity hosting this view.
                    finishHost();
                }
            });
        }

        setWebViewClient(new ShopClient());
        setWebChromeClient(new ShopChromeClient());

        // JsBridge is an inner class of MainActivity, so it is attached only when the shared app
        // context is one; LoginBridge is attached every time.
        if (MainActivity.appContext instanceof MainActivity) {
            addJavascriptInterface(((MainActivity) MainActivity.appContext).new JsBridge(), JS_BRIDGE_NAME);
        }
        addJavascriptInterface(new LoginBridge(), JS_LOGIN_NAME);
    }

    /** With true the app's tag is added to the browser's user agent, so the shop sees the app. */
    public void setUserAgent(boolean inApp) {
        // Covers a call made before loadPage has captured the base agent.
        if (baseUserAgent == null) baseUserAgent = getSettings().getUserAgentString();
        getSettings().setUserAgentString(inApp ? baseUserAgent + APP_UA_TAG : baseUserAgent);
    }

    /** In the main tab a byapps:// link handed back for loading runs as the app scheme it names. */
    @Override
    public void loadUrl(String link) {
        // App-scheme links are diverted only in the main tab, where fragmentMain is set; elsewhere
        // they fall through to the login check and a normal load.
        if (link.startsWith("byapps://") && fragmentMain != null && MainActivity.appContext instanceof MainActivity) {
            ((MainActivity) MainActivity.appContext).handleSchemeUrl(link, null);
            return;
        }
        if (openLoginScreen(link)) return;
        super.loadUrl(link);
    }

    public void openUrl(String url, String ua) {
        // A null or empty agent leaves the current user agent in place.
        if (ua != null && !ua.equals("")) getSettings().setUserAgentString(ua);
        isNewNavigation = true;
        loadUrl(url);
    }

    public void refreshState(boolean reload) {
        if (tabMenu != null) tabMenu.updateBadges();
        // Writes cookies to storage before any reload, so the reloaded page sees them.
        CookieManager.getInstance().flush();
        if (reload) reload();
    }

    public void relayoutTabMenu() {
        // Skipped while the tab bar is hidden, so a hidden menu is not redrawn.
        if (tabMenu != null && !tabHidden) tabMenu.render();
    }

    public void showSettings() {
        getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    public void clearWebData(ValueCallback<Boolean> done) {
        clearHistory();
        clearFormData();
        WebStorage.getInstance().deleteAllData();
        // The callback is told true right after the clear calls are issued; cookies are not
        // touched here.
        if (done != null) done.onReceiveValue(true);
    }

    public void closePopupWindow() {
        if (popupWebView != null) {
            // The view is detached from its parent before it is destroyed, so no destroyed view
            // stays in the layout.
            if (popupWebView.getParent() != null) ((ViewGroup) popupWebView.getParent()).removeView(popupWebView);
            popupWebView.destroy();
            popupWebView = null;
        }
        // Cleared even when no popup existed, so the flag always ends false after this call.
        popupWindowOpen = false;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // parseResult gives null when the chooser was cancelled, so the page is told nothing was
        // picked.
        if (requestCode == FILE_CHOOSER_REQUEST && fileCallback != null) {
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            fileCallback = null;
        }
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts true only when there is at least one result and is then ANDed with each one. For
        // example, [GRANTED, DENIED] gives false, and an empty array from a cancelled dialog also
        // gives false.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) granted &= r == PackageManager.PERMISSION_GRANTED;
        if (requestCode == WEB_PERMISSION_REQUEST && pendingPermission != null) {
            if (granted) pendingPermission.grant(pendingPermission.getResources());
            else pendingPermission.deny();
            pendingPermission = null;
        } else if (requestCode == GEO_PERMISSION_REQUEST && geoCallback != null) {
            // The retain argument is false, so the choice applies to this request only and is not
            // remembered for the origin.
            geoCallback.invoke(geoOrigin, granted, false);
            geoCallback = null;
        }
    }

    /** Returns true when the app takes the URL instead of the page. */
    boolean overrideUrl(String link) {
        Log.d(logTag, "overrideUrl:" + link);
        // Must come before the general app-scheme branch, which would otherwise take this link.
        // For example, the prefix followed by "5" stores "5" as the shop number.
        if (link.startsWith("byapps://cafe24ECNUM?")) {
            ByappsUtils.userInfo.setShopNumber(link.substring("byapps://cafe24ECNUM?".length()));
            return true;
        }
        if (link.startsWith("byapps://")) {
            // The main tab's fragment wins; otherwise the in-app browser activity handles the
            // link. With neither one, the link is still consumed and goes nowhere.
            if (fragmentMain != null) {
                fragmentMain.handleUrl(link, false);
            } else if (getActivity() instanceof WebviewActivity) {
                ((WebviewActivity) getActivity()).handleUrl(link);
            }
            return true;
        }
        // Matches the text anywhere in the URL, in the path or the query alike.
        if (link.contains("auth_string")) {
            ByappsUtils.userInfo.handleOverrideUrl(link);
            return true;
        }
        if (openLoginScreen(link)) return true;
        // Server pages are handed to the main activity only from the main tab, and only when
        // openServerPage reports that it took the link.
        if (fragmentMain != null && MainActivity.appContext instanceof MainActivity && ((MainActivity) MainActivity.appContext).openServerPage(link, false)) return true;
        isNewNavigation = true;
        // Returning false lets the WebView load the link itself.
        return false;
    }

    /** The shop's login page opens as the app's login screen, told whether it is over settings or the in-app browser. */
    private boolean openLoginScreen(String link) {
        // Only the path is compared, so /member/login.html on any host, with any query, opens the
        // login screen.
        String path = Uri.parse(link).getPath();
        if (path == null || !path.endsWith("/member/login.html")) return false;
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.putExtra("fromSettings", fromSettings);
        intent.putExtra("fromPopview", getActivity() instanceof WebviewActivity);
        getContext().startActivity(intent);
        return true;
    }

    /**
     * Unwraps ContextWrapper layers, because a view's context may wrap its activity. Returns null
     * when no activity is found.
     */
    private Activity getActivity() {
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private void finishHost() {
        // With no activity behind the context, the close buttons do nothing.
        if (getActivity() != null) getActivity().finish();
    }

    private void showLoading(boolean show) {
        // Searches the root view, so the loading view may sit outside this WebView; where that id
        // is absent the call does nothing.
        View loading = getRootView().findViewById(R.id.fragment_main_loadingView);
        if (loading != null) loading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private class ShopClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
            // Both overloads send the link through overrideUrl, so the routing is the same on old
            // and new API levels.
            return overrideUrl(link);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, android.webkit.WebResourceRequest request) {
            return overrideUrl(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String link, Bitmap favicon) {
            super.onPageStarted(view, link, favicon);
            // The popup uses its own ShopClient too, so this check keeps popup pages from changing
            // url or the loading view.
            if (view == ByappsWebView.this) {
                url = link;
                showLoading(true);
            }
        }

        @Override
        public void onPageFinished(WebView view, String link) {
            super.onPageFinished(view, link);
            if (view == ByappsWebView.this) {
                url = link;
                showLoading(false);
                if (fragmentMain != null) fragmentMain.setCurrentUrl(link);
            }
            // The cookie flush and script injection run for the popup as well as the main view.
            CookieManager.getInstance().flush();
            // The script comes from the "inject_js_set" preference; when it is empty, nothing is
            // evaluated.
            String script = PrefUtil.getStringPref(getContext(), "inject_js_set", "");
            if (!script.equals("")) view.evaluateJavascript(script, null);
        }
    }

    private class ShopChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                // The bar stays visible while loading and hides once progress reaches 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            closePopupWindow();
            popupWebView = new WebView(getContext());
            popupWebView.getSettings().setJavaScriptEnabled(true);
            popupWebView.getSettings().setDomStorageEnabled(true);
            // Copies the current agent, including the app tag if it is on, so the popup looks the
            // same to the shop.
            popupWebView.getSettings().setUserAgentString(getSettings().getUserAgentString());
            popupWebView.setWebViewClient(new ShopClient());
            // Sharing this chrome client routes the popup's own window.close, file chooser and
            // permission requests to this class.
            popupWebView.setWebChromeClient(this);
            // the popup covers the screen below the top bar (the top offset)
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The popup covers the screen below the top bar by this offset, e.g. 56 leaves a
            // 56-pixel strip of the screen above it uncovered.
            lp.topMargin = popupTopOffset;
            ((ViewGroup) getRootView().findViewById(android.R.id.content)).addView(popupWebView, lp);
            popupWindowOpen = true;
            ((WebViewTransport) resultMsg.obj).setWebView(popupWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            closePopupWindow();
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // A chooser still pending is answered with null first, so its page is not left
            // waiting.
            if (fileCallback != null) fileCallback.onReceiveValue(null);
            fileCallback = callback;
            Intent intent = params.createIntent();
            // In MainActivity the shared result launcher is used. Otherwise startActivityForResult
            // is used with FILE_CHOOSER_REQUEST, whose result the host forwards to
            // handleActivityResult. With no activity, the callback stays pending until the next
            // chooser replaces it.
            if (getActivity() instanceof MainActivity && MainActivity.webResultLauncher != null) {
                MainActivity.webResultLauncher.launch(intent);
            } else if (getActivity() != null) {
                getActivity().startActivityForResult(intent, FILE_CHOOSER_REQUEST);
            }
            return true;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            List<String> needed = new ArrayList<>();
            for (String res : request.getResources()) {
                // Only video and audio capture map to runtime permissions; any other resource
                // requested needs none here and is granted together with the rest.
                if (res.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) needed.add(Manifest.permission.CAMERA);
                if (res.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) needed.add(Manifest.permission.RECORD_AUDIO);
            }
            List<String> missing = new ArrayList<>();
            for (String p : needed) {
                if (ContextCompat.checkSelfPermission(getContext(), p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
            // With no activity to show a dialog, the request is granted if nothing is missing and
            // denied otherwise.
            if (missing.isEmpty() || getActivity() == null) {
                if (missing.isEmpty()) request.grant(request.getResources()); else request.deny();
                return;
            }
            // Only one request can wait; a second one arriving before the result replaces the
            // first, which is then never answered.
            pendingPermission = request;
            ActivityCompat.requestPermissions(getActivity(), missing.toArray(new String[0]), WEB_PERMISSION_REQUEST);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            String p = Manifest.permission.ACCESS_FINE_LOCATION;
            boolean granted = ContextCompat.checkSelfPermission(getContext(), p) == PackageManager.PERMISSION_GRANTED;
            // Answered at once when the permission is already held, or when no activity can ask
            // for it.
            if (granted || getActivity() == null) {
                callback.invoke(origin, granted, false);
                return;
            }
            geoOrigin = origin;
            geoCallback = callback;
            ActivityCompat.requestPermissions(getActivity(), new String[]{p}, GEO_PERMISSION_REQUEST);
        }
    }

    /** The page reports the login result and state through these (see LoginManager). */
    public class LoginBridge {
        @JavascriptInterface
        public void handleLoginResult(final String json) {
            // JavaScript interface methods are called on a WebView background thread, so post
            // moves the handling onto the view's UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    ByappsUtils.userInfo.handleLoginResult(json);
                }
            });
        }

        @JavascriptInterface
        public void handleLoginState(final String json) {
            post(new Runnable() {
                @Override
                public void run() {
                    ByappsUtils.userInfo.handleLoginState(json);
                }
            });
        }
    }
}
