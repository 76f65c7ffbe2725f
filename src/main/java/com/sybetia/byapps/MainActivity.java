package com.sybetia.byapps;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InstallReferrerStateListener so that installReferrerClient can report back to this
 * activity once its connection is set up or lost.
 */
public class MainActivity extends AppCompatActivity implements InstallReferrerStateListener {

    /**
     * Assigned in onCreate. Most methods here read and write preferences through this context, and
     * onSettingsLoaded casts it back to MainActivity, so it must not be read before onCreate runs.
     */
    public static Context appContext = null;
    /**
     * Also set to this activity in onCreate; it is public and static so that code outside this
     * class can reach the live activity.
     */
    public static Activity currentActivity = null;
    /**
     * A deferred action for the web tab. onResume reloads the tab when the value is "reload",
     * passes any other non-empty value to ByappsUtils.handleWebAction, and then resets it to the
     * empty string, so each action runs once.
     */
    public static String pendingWebAction = "";
    private String logTag = "*>" + "MainActivity";

    /**
     * A server page that arrived by deep link while startup was still running (see
     * openServerPage). showPendingPopup opens it after a delay and then empties it. Only the
     * latest such URL is kept.
     */
    private String pendingPopupUrl = "";
    /**
     * Holds "init" until onSettingsLoaded first runs, and the date of the last settings load after
     * that. onResume uses it to skip badge refreshes before the first load and to send init data
     * again once the day has changed.
     */
    private String initState = "init";
    /**
     * Set in handleInitResponse only when the server version is found greater than the installed
     * one. onSettingsLoaded then opens showUpdateDialog, unless the service has expired.
     */
    private boolean updateAvailable = false;
    /**
     * The server's forceupdate value. "force1" gives a one-button dialog, "force2" gives an
     * update-or-quit dialog, and any other value gives an optional update.
     */
    private String forceUpdateType = "";

    /**
     * Used by showMessage, which opens a new message dialog only when this one is null or no
     * longer showing.
     */
    public CustomDialog messageDialog = null;
    /**
     * The dialog currently shown for updates or the back-press exit confirmation. showUpdateDialog
     * dismisses a visible one before replacing it, and the button listeners dismiss it through
     * this field.
     */
    public CustomDialog activeDialog = null;
    public CustomViewPager viewPager = null;
    /**
     * Created by setupPager with one or two pages. Both the currentTab and landingFragment
     * references come from it.
     */
    MainPagerAdapter pagerAdapter;
    /**
     * The web fragment of the pager. Nearly every method reaches the web view through it, and most
     * of them wrap that access in try/catch because it stays null until setupPager runs and is set
     * to null again in onDestroy.
     */
    public MainFragment currentTab = null;
    /**
     * Set only when app landing is "Y"; refreshBadges updates it along with the tab menu.
     */
    private LandingFragment landingFragment = null;
    /**
     * Set by handleInitResponse when the server asks for the app popup and no splash banner is
     * due. onSettingsLoaded clears it before scheduling the popup, so the popup opens once per
     * settings load.
     */
    private boolean appPopupPending = false;
    /**
     * Set to true when a pending deep-link popup or the notice screen is about to open. While it
     * is true, onSettingsLoaded opens neither the splash banner nor the app popup, so two popups
     * do not stack.
     */
    private boolean suppressPopup = false;

    /**
     * Time in milliseconds of the back press that showed the exit toast. A second press within
     * 2000 ms of it exits; a later press shows the toast again.
     */
    private long lastBackPressTime;
    /**
     * Set when the server's clear_cache value differs from the stored clearDate. onSettingsLoaded
     * then clears the web view's cache and web data.
     */
    private boolean clearCacheRequested = false;
    /**
     * Limits the server's finish popup to once per activity instance. Later back presses fall
     * through to the confirm dialog or the double-press exit.
     */
    private boolean finishPopupShown = false;

    /**
     * Looked up lazily, by onConfigurationChanged from the layout and by onResume from
     * currentTab.tabMenu. The delayed tab relayout posts through it so that the relayout runs on
     * the UI thread.
     */
    private TabMenu bottomMenu = null;

    // 스플래시 팝업
    private String splashPopupIdx = "";
    /**
     * The splash banner opens only when the index, image and URL are all non-empty.
     * handleInitResponse fills them from spop_* unless the banner was dismissed for today, and
     * openPopBanner empties them after launching, so the banner shows once.
     */
    private String splashPopupImg = "";
    private String splashPopupUrl = "";

    // 종료 팝업
    private String exitPopupIdx = "";
    /**
     * Exit banner data taken from epop_* unless notToday_rp holds today's date.
     * handleBackPressExit opens the banner on a back press at exit and then clears these fields,
     * so the banner shows once per load.
     */
    private String exitPopupImg = "";
    private String exitPopupUrl = "";
    private String exitPopupTitle = "";
    private String exitPopupReminder = "";

    private long pendingTimestamp = -1L;
    private int defaultRequestCode = 1001;

    /**
     * Views of the in-layout push consent overlay, bound in showPushAgreeView. The
     * pushAgreeLauncher callback hides the overlay only when they have been bound.
     */
    private ImageView agreeImageView;
    private RelativeLayout popupBackground;
    private RelativeLayout popupAgreeView;
    private AppCompatButton cancelButton;
    private AppCompatButton agreeButton;

    // 원격 푸시 수신 동의 리스너
    public static ActivityResultLauncher<Intent> pushAgreeLauncher;
    /**
     * Its result is forwarded to the current tab's web view with the file chooser request code.
     * Any exception there, such as a missing tab, is swallowed.
     */
    public static ActivityResultLauncher<Intent> webResultLauncher;
    // 원격 알림 설정 페이지 열기 (앱별 설정) 리스너
    private ActivityResultLauncher<Intent> notificationSettingsLauncher;
    /**
     * Static so that other classes can launch it. On return it reports consent under the
     * "retarget" tag, but only if the "message" channel is enabled by then.
     */
    public static ActivityResultLauncher<Intent> retargetResultLauncher;
    /**
     * Registered on demand in checkPushAgree under the key "notice", and not from onCreate like
     * the other launchers.
     */
    private ActivityResultLauncher<Intent> noticeLauncher;
    /**
     * Holds currentTab.itemBody, on which applyStatusBarStyle sets the light status bar flag.
     */
    private RelativeLayout statusBarView;

    /**
     * Watches the system auto-rotate setting. onResume registers it when rotation is allowed, and
     * onPause, onUserLeaveHint and onDestroy unregister it. The Handler is created while the
     * activity is built on the main thread, so onChange runs there.
     */
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            ((ByappsApplication)getApplication()).rotation = getWindowManager().getDefaultDisplay().getRotation();
            ByappsUtils.applyOrientation(MainActivity.this);
        }
    };

    /**
     * Built and connected in onCreate. onInstallReferrerSetupFinished reads the referrer and
     * closes the connection on every response code.
     */
    InstallReferrerClient installReferrerClient;

    /**
     * Loads the stored uid, push token, advertising id and token registration time, then fills in
     * whatever is missing. Each fetch is asynchronous and writes its result to preferences itself,
     * so nothing in this method waits on a result.
     */
    private void initDeviceIdentity() {
        String appUid = PrefUtil.getStringPref(appContext, "app_uid", "");
        String deviceId = PrefUtil.getStringPref(appContext, "device_id", "");
        String gaId = PrefUtil.getStringPref(appContext, "app_gaid", "");
        Long regTime = PrefUtil.getLongPref(appContext, "reg_time", 0L);
        // A token is requested on every launch. sendPushToken posts it only when it differs from
        // the stored one, so repeated requests cost the server nothing.
        fetchPushToken();
        if (appUid.equals("")) {
            // First launch: stores ANDROID_ID as app_uid and sets the cookie. false means no
            // pending popup is shown and init data is not sent again.
            storeDeviceUid(false);
        } else {
            // Setting the cookie again on each launch pushes its 7-day expiry forward from today.
            setSessionCookie("bars_uuid=" + appUid, 7);
        }
        // reg_time is in seconds and 1209600 is 14 days. For example, with reg_time 1,000,000 and
        // a current time of 2,300,000, the sum 2,209,600 is smaller, so the token and advertising
        // id are treated as stale and fetched again.
        if (AppConfig.refreshTokenPeriodically && !deviceId.equals("") && regTime + 1209600L < System.currentTimeMillis() / 1000L) {
            deviceId = "";
            gaId = "";
        }
        // isPlayServicesAvailable runs only when the first part is true, so its warning appears
        // only when a token is actually needed.
        if ((deviceId.equals("") || deviceId.startsWith("APA9")) && isPlayServicesAvailable()) {
            fetchPushToken();
        }
        if (gaId.equals("")) {
            // AdvertisingIdClient blocks and must not be called on the main thread, so the lookup
            // runs in an AsyncTask that saves the id when done.
            new GaidFetchTask().execute();
        }
    }

    /**
     * Runs from handleInitResponse after every setting has been written, on a fresh response or a
     * cached one. Everything after the status bar step needs the web tab; without it the method
     * stops there and isRunning stays set. Its last step clears isRunning, which ends startup:
     * onResume starts doing its work, and deep links open immediately.
     */
    private void onSettingsLoaded() {
        Log.d(logTag, "loaded_settings");
        // Runs after handleInitResponse has already passed the new retarget settings to
        // retargetPush.updateSettings.
        ByappsUtils.retargetPush.reset();
        applyStatusBarStyle();
        // The cast succeeds because appContext is this activity.
        if (currentTab != null && currentTab.webView != null) {
            ((MainActivity) appContext).refreshBadges();
            loadSplash();

            // Both popups wait 1000 ms and require isRunning, so they appear only during startup,
            // once the splash has had time to show.
            if (!suppressPopup) {
                Log.d(logTag, "sPopIdx:" + splashPopupIdx + "/sPopImg:" + splashPopupImg + "/sPopUrl:" + splashPopupUrl);
                if (!splashPopupIdx.equals("") && !splashPopupImg.equals("") && !splashPopupUrl.equals("") && ByappsApplication.isRunning) {
                    // The outer Handler delays the launch, and the inner post queues it on the web
                    // view's thread so that it runs after work already queued there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentTab.webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    openPopBanner(splashPopupIdx, splashPopupUrl, splashPopupImg, AppConfig.SERVER_BASE_URL + "/API6.1/app_popup.php");
                                }
                            });
                        }
                    }, 1000L);
                } else if (appPopupPending && ByappsApplication.isRunning) {
                    // Cleared before the delay, so a second settings load arriving within that
                    // second does not schedule a second app popup.
                    appPopupPending = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openPopup(AppConfig.SERVER_BASE_URL + "/API6.1/app_popup.php");
                        }
                    }, 1000L);
                }
            }

            // Recording today's date here is what lets onResume later see a day change and send
            // init data again.
            initState = ByappsUtils.getTodayDate();
            String expireStatus = PrefUtil.getStringPref(appContext, "expire", "");

            // The expiry dialog cannot be cancelled, and its OK button finishes the activity. The
            // update dialog is not shown in this case because of the else-if.
            if (expireStatus.equals("Y")) {
                AlertDialog.Builder alertBox = new AlertDialog.Builder(appContext);
                alertBox.setCancelable(false);
                alertBox.setIcon(R.mipmap.ic_launcher);
                alertBox.setTitle(getString(R.string.app_name));
                alertBox.setMessage(getString(R.string.service_end));
                alertBox.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alertBox.show();
            } else if (updateAvailable) {
                showUpdateDialog();
            }
            // Covers the case where storeDeviceUid failed in initDeviceIdentity. true also shows a
            // pending popup and sends init data again with the uid.
            if (PrefUtil.getStringPref(appContext, "app_uid", "").equals("")) {
                storeDeviceUid(true);
            }
            // Clears both the HTTP cache and the web view's own stored web data.
            if (clearCacheRequested) {
                this.currentTab.webView.clearCache(true);
                this.currentTab.webView.clearWebData(null);
            }
            // The shortcut API requires API 26, matching the @TargetApi on createDynamicShortcuts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createDynamicShortcuts();
            }

            // Startup ends here. From now on onResume does its work, and deep-linked server pages
            // open directly without being queued.
            ByappsApplication.isRunning = false;
        }
    }

    /**
     * Launches the rolling banner screen with the banner index, target URL, image and click API.
     * It is used for both the splash banner and the exit banner.
     */
    private void openPopBanner(String openidx, String openurl, String imgurl, String apiurl) {
        Intent intent = new Intent(appContext, PopBannerRollingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("openidx", openidx);
        intent.putExtra("openurl", openurl);
        intent.putExtra("imgurl", imgurl);
        intent.putExtra("apiurl", apiurl);
        startActivity(intent);
        // Only the splash fields are cleared here. handleBackPressExit clears the exit banner
        // fields itself after calling this method.
        splashPopupIdx = "";
        splashPopupUrl = "";
        splashPopupImg = "";
    }

    /**
     * 콜백 (원격 알림 설정 페이지 탭 리스너)
     */
    private void registerSettingsLauncher() {
        Log.d(logTag, "regPushLauncherCallback");
        // The result code and data are ignored. The stored callback only learns that the settings
        // screen has closed, and must read the new notification state itself.
        notificationSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Log.d(logTag, "onActivityResult");
                // pushSettingsCallback is set by openPushSettings, and each call replaces the
                // previous callback.
                if (pushSettingsCallback != null) {
                    pushSettingsCallback.onReceiveValue("onActivityResult");
                }
            }
        });
        Log.d(logTag, "regPushLauncherCallback2");
    }

    /**
     * Registered in onCreate, because registerForActivityResult must be called before the activity
     * reaches STARTED.
     */
    private void registerPushAgreeLauncher() {
        pushAgreeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Consent is recorded only if the user actually enabled the "message" channel in
                // settings. Coming back without enabling it changes nothing.
                if (ByappsUtils.pushManager.isChannelEnabled("message")) {
                    Log.i(logTag, "before pushEnable: " + ByappsUtils.pushManager.getMessageAgreeState());
                    ByappsUtils.pushManager.setMessageAgree(true);
                    Log.i(logTag, "after pushEnable: " + ByappsUtils.pushManager.getMessageAgreeState());
                    ByappsUtils.pushManager.sendPushAgreeOp("", "1");
                    ByappsUtils.pushManager.refresh();
                    if (popupBackground != null && popupAgreeView != null) {
                        popupBackground.setVisibility(View.GONE);
                        popupAgreeView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void registerRetargetLauncher() {
        // Registered in onCreate for the same lifecycle reason as the other launchers. Its
        // callback logs the result code.
        retargetResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Log.d(logTag, "onActivityResult11:" + result.getResultCode());
                // Sends the agree operation with the "retarget" source instead of the empty one
                // used for normal consent.
                if (ByappsUtils.pushManager.isChannelEnabled("message")) {
                    ByappsUtils.pushManager.sendPushAgreeOp("retarget", "1");
                    ByappsUtils.pushManager.refresh();
                }
            }
        });
    }

    private void registerWebResultLauncher() {
        // Result launcher for web pages that start other activities, such as a file chooser.
        webResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Wrapped in try/catch because currentTab or its web view may be null when the
                // result arrives.
                try {
                    currentTab.webView.handleActivityResult(ByappsWebView.FILE_CHOOSER_REQUEST, result.getResultCode(), result.getData());
                } catch (Exception e) {
                }
            }
        });
    }

    //++ 토큰 갱신
    private void fetchPushToken() {
        try {
            // The success listener is bound to this activity, so Play services drops it when the
            // activity stops, and a token that arrives after that is not handled. Failures are
            // ignored, and the next launch tries again.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    Log.d(logTag, logTag + " :: newToken :: " + newToken);

                    // Only a non-empty token is sent and the token marked registered. A null or
                    // empty token leaves the stored device_id as it is.
                    if (newToken != null && !newToken.equals("")) {
                        sendPushToken(newToken);
                        ByappsUtils.pushManager.setTokenRegistered(true);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Writes cookie, a "name=value" pair, for the home URL's domain with an expiry days from now.
     * The domain comes from the homeurl preference, or from ByappsUtils.getBaseUrl before the
     * server has supplied one.
     */
    private void setSessionCookie(String cookie, int days) {
        String homeUrl = PrefUtil.getStringPref(appContext, "homeurl", "");
        if (homeUrl.equals("")) homeUrl = ByappsUtils.getBaseUrl(appContext);
        String host = ByappsUtils.getDomainFromUrl(homeUrl);
        // The argument is a span in seconds: 86400 * 7 = 604800 for the 7-day cookies used here.
        String expire = ByappsUtils.formatCookieDate(86400 * days);
        CookieManager.getInstance().setCookie(host, cookie + "; expires=" + expire);
        // flush writes the cookie store to disk, so the cookie survives a process kill.
        CookieManager.getInstance().flush();
    }

    //++ 스플래시 이미지 다운로드
    private void loadSplashImage(String url, final String tag) {
        // A URL containing ".gif" anywhere is downloaded byte for byte so the animation is kept.
        // Any other URL is decoded into a bitmap and saved as PNG. Either tag value leads to the
        // same save.
        if (url.contains(".gif")) {
            new SplashGifTask().execute(url);
        } else {
            // Failed downloads are dropped. savedsplash stays the same, so loadSplash tries again
            // on the next settings load.
            ByappsUtils.requestImage(appContext, logTag, url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    if (tag.equals("tabIcon")) {
                        saveSplashBitmap(response);
                    } else {
                        saveSplashBitmap(response);
                    }
                }
            }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }
    }

    /**
     * Writes the bitmap to splash.png in the app's files directory. Only after the write succeeds
     * does it record the file path (newsplash) and the source URL (savedsplash).
     */
    private void saveSplashBitmap(Bitmap bitmap) {
        String filename = "splash.png";
        String basePath = getFilesDir().getAbsolutePath();
        File dir = new File(basePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(basePath + "/" + filename);
        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // savedsplash receives the splash URL currently stored. loadSplash compares against
            // it, so the same image is not downloaded twice.
            String splashSaved = PrefUtil.getStringPref(appContext, "splash", "");
            PrefUtil.putStringPref(appContext, "newsplash", basePath + "/" + filename);
            PrefUtil.putStringPref(appContext, "savedsplash", splashSaved);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //++ 스플래시 실행
    private void openSplashActivity() {
        // Started from onCreate before any network work, so the splash covers the time taken by
        // the init request.
        Intent intent = new Intent(appContext, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    /**
     * Stores ANDROID_ID as app_uid and as the bars_uuid cookie. If reading it fails, app_uid stays
     * empty and onSettingsLoaded retries.
     */
    private void storeDeviceUid(Boolean showPendingPopup) {
        Log.d(logTag, "storeOpenUDID:" + showPendingPopup);
        try {
            // ANDROID_ID is read from the secure settings under its key "android_id".
            String uid = Settings.Secure.getString(getContentResolver(), "android_id");
            PrefUtil.putStringPref(appContext, "app_uid", uid);
            setSessionCookie("bars_uuid=" + uid, 7);
        } catch (Exception e) {
        }
        // Only the retry from onSettingsLoaded passes true. It then opens any queued popup and
        // sends init data again, now with the uid.
        if (showPendingPopup) {
            showPendingPopup();
            this.sendInitData();
        }
    }

    /**
     * Opens a deep-linked server page that was queued during startup. suppressPopup is set right
     * away so that onSettingsLoaded does not open a splash banner on top of it.
     */
    private void showPendingPopup() { // 중단된 기기-푸시팝업 수신 처리
        if (!pendingPopupUrl.equals("")) {
            suppressPopup = true;
            // The runnable reads pendingPopupUrl when it runs 1500 ms later, so a newer queued URL
            // replaces the older one. It then clears the field so the page opens once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openPopup(pendingPopupUrl);
                    pendingPopupUrl = "";
                }
            }, 1500L);
        }
    }

    //++ 앱 랜딩 처리
    private void setupPager(String appLanding) {
        // "Y" builds a two-page adapter with a landing page and the web tab, and any other value
        // builds one page. onCreate calls this with the cached app_landing; the init response
        // calls it only when nothing is cached yet. As a result, a change to app_landing takes
        // effect from the next launch.
        if (appLanding.equals("Y")) {
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), 2);
            currentTab = pagerAdapter.getWebFragment();
            landingFragment = pagerAdapter.getLandingFragment();
            viewPager.setAdapter(pagerAdapter);
            // An offscreen limit of 1 keeps the page next to the current one alive, so the web tab
            // is not destroyed while the landing page is visible.
            viewPager.setOffscreenPageLimit(1);
        } else {
            // Single-page mode has no landing fragment, so landingFragment keeps its previous
            // value (null on a fresh activity).
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), 1);
            currentTab = pagerAdapter.getWebFragment();
            viewPager.setAdapter(pagerAdapter);
        }
    }

    //++ 쇼트컷 생성
    @TargetApi(26)
    private void createDynamicShortcuts() {
        // Builds the launcher's long-press shortcuts from the appShortcut preference: rows
        // separated by "{|}", each row a label and a URL separated by "{}". For example,
        // "Cart{}…/cart{|}Coupons{}…/coupon" gives appshortcut0 with the cart icon and
        // appshortcut1 with the coupon icon.
        String shortcutSets = PrefUtil.getStringPref(appContext, "appShortcut", "");
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        Intent intent = new Intent(appContext, MainActivity.class);
        // Pattern.quote keeps the braces and bar from being read as regex syntax. An empty
        // preference yields a single empty row, which is skipped.
        String[] rowShortcut = shortcutSets.split(Pattern.quote("{|}"));
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        for (int i = 0; i < rowShortcut.length; i++) {
            if (rowShortcut[i].equals(""))
                continue;
            // The limit -1 keeps trailing empty fields. A non-empty row must contain "{}", because
            // index 1 is read next.
            String[] shortcutSet = rowShortcut[i].split(Pattern.quote("{}"), -1);
            // Rows with an empty label or URL are skipped, but the index i still counts them, so
            // shortcut ids can have gaps.
            if (shortcutSet[0].equals("") || shortcutSet[1].equals("")) continue;
            //아이콘 설정
            int icon = R.drawable.icon_shortcut;
            // The URL is lowercased only for choosing the icon. The intent receives the URL as
            // written. The first match wins, so a URL containing both "cart" and "order" gets the
            // cart icon.
            String url = shortcutSet[1].toLowerCase();
            if (url.contains("cart") || url.contains("basket")) {
                icon = R.drawable.icon_shortcut_cart;
            } else if (url.contains("coupon")) {
                icon = R.drawable.icon_shortcut_coupon;
            } else if (url.contains("push")) {
                icon = R.drawable.icon_shortcut_push;
            } else if (url.contains("news")) {
                icon = R.drawable.icon_shortcut_news;
            } else if (url.contains("settings")) {
                icon = R.drawable.icon_shortcut_settings;
            } else if (url.contains("delivery") || url.contains("ship")) {
                icon = R.drawable.icon_shortcut_delivery;
            } else if (url.contains("order")) {
                icon = R.drawable.icon_shortcut_order;
            } else if (url.contains("mypage") || url.contains("myshop")) {
                icon = R.drawable.icon_shortcut_mypage;
            }
            // Each shortcut sends ACTION_MAIN with an "openurl" extra and no launcher category.
            // onNewIntent therefore treats it as a deep link instead of a plain reopen.
            shortcuts.add(
                    new ShortcutInfo.Builder(appContext, "appshortcut" + i)
                            .setIntent(intent.setAction(Intent.ACTION_MAIN).putExtra("openurl", "" + shortcutSet[1]))
                            .setShortLabel("" + shortcutSet[0])
                            .setIcon(Icon.createWithResource(appContext, icon))
                            .build()
            );
        }
        // setDynamicShortcuts replaces the whole set. Rows the server removed disappear, and an
        // empty list removes every dynamic shortcut.
        shortcutManager.setDynamicShortcuts(shortcuts);
    }

    //++ 앱 바로가기를 런쳐 추가하기
    private void addHomeScreenShortcut() {
        // On API 26 and above it asks the launcher to pin a shortcut, using the app name as both
        // id and label, and passes a broadcast PendingIntent as the success callback. Launchers
        // that do not support pinning are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intentInstall = new Intent(appContext, MainActivity.class);
            intentInstall.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intentInstall.setAction(Intent.ACTION_MAIN);
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            // The pin request opens the launcher's own confirmation. The success callback fires
            // only if the user accepts.
            if (shortcutManager.isRequestPinShortcutSupported()) {
                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(appContext, getString(R.string.app_name))
                        .setIntent(intentInstall)
                        .setShortLabel(getString(R.string.app_name))
                        .setIcon(Icon.createWithResource(appContext, R.mipmap.ic_launcher))
                        .build();
                // createShortcutResultIntent provides the intent that the launcher broadcasts back
                // on success. FLAG_IMMUTABLE is required for PendingIntents on newer API levels.
                Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(shortcutInfo);
                PendingIntent successCallback = PendingIntent.getBroadcast(appContext, 0,
                        pinnedShortcutCallbackIntent, PendingIntent.FLAG_IMMUTABLE);
                shortcutManager.requestPinShortcut(shortcutInfo, successCallback.getIntentSender());
            }
        } else {
            // Below API 26 the legacy INSTALL_SHORTCUT broadcast is sent. Its shortcut explicitly
            // targets this app's MainActivity with the launcher category and new-task flags.
            String shortcutName = getString(R.string.app_name);
            String appPackageName = appContext.getPackageName();
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.setClassName(appContext, appPackageName + ".MainActivity");
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(appContext, R.mipmap.ic_launcher));
            // "duplicate" false asks launchers that honour it not to add a second copy.
            addIntent.putExtra("duplicate", false);
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            sendBroadcast(addIntent);
        }
    }

    /**
     * Shows the update prompt for the version stored in updatever ("1.0" if none is stored). A
     * visible activeDialog is dismissed first, so only one dialog is ever held in the field.
     */
    private void showUpdateDialog() {
        String version = PrefUtil.getStringPref(appContext, "updatever", "1.0");
        if (activeDialog != null && activeDialog.isShowing()) activeDialog.dismiss();
        // "force1": a single Yes button opens the store and dismisses the dialog. The dialog has
        // no way to continue without going to the store.
        if (forceUpdateType.equals("force1")) {
            activeDialog = new CustomDialog(appContext, getString(R.string.app_name), String.format(getString(R.string.update_version_force), version), "", Gravity.CENTER, getString(android.R.string.yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoreListing();
                    activeDialog.dismiss();
                }
            });
        } else if (forceUpdateType.equals("force2")) {
            // "force2": Yes opens the store but leaves the dialog up, and Quit dismisses it and
            // finishes the activity, so the app can only be left or updated.
            activeDialog = new CustomDialog(appContext, getString(R.string.app_name), String.format(getString(R.string.update_version_force), version), Gravity.CENTER, getString(android.R.string.yes), getString(R.string.quit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoreListing();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeDialog.dismiss();
                    finish();
                }
            });
        } else {
            // Any other value: Yes opens the store, and No just closes the dialog.
            activeDialog = new CustomDialog(appContext, getString(R.string.app_name), String.format(getString(R.string.update_version), version), Gravity.CENTER, getString(android.R.string.yes), getString(android.R.string.no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStoreListing();
                    activeDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeDialog.dismiss();
                }
            });
        }
        activeDialog.show();
    }

    //++ gms사용가능 여부 체크
    private boolean isPlayServicesAvailable() {
        // Returns true only on ConnectionResult.SUCCESS. A message with the error code is shown
        // only when the error is user-resolvable; other failures return false silently.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(appContext);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                showMessage("Google Play is Not available(" + result + ")", false);
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true as soon as one of the listed su binaries, su packages or hidden directories
     * exists, and false when none does.
     */
    private static boolean hasSuBinaryFile() {
        String[] rootLocate = {
                "/sbin/su"
                , "/system/su"
                , "/system/bin/su"
                , "/system/sbin/su"
                , "/system/xbin/su"
                , "/system/xbin/mu"
                , "/system/bin/.ext/.su"
                , "/system/usr/su-backup"
                , "/data/data/com.noshufou.android.su"
                , "/system/app/Superuser.apk"
                , "/system/app/su.apk"
                , "/system/bin/.ext"
                , "/system/xbin/.ext"
                , "/data/local/xbin/su"
                , "/data/local/bin/su"
                , "/system/sd/xbin/su"
                , "/system/bin/failsafe/su"
                , "/data/local/su"
                , "/su/bin/su"
        };
        // Checks the paths in order and stops at the first hit.
        for (String filename : rootLocate) {
            File f = new File(filename);
            if (f != null && f.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only when AppConfig.checkRooting is set. A positive result shows a dialog that cannot
     * be cancelled and whose OK button finishes the activity.
     */
    private void checkRootedDevice() {
        boolean isRooted = false;
        try {
            // If exec("su") does not throw, a su binary was found on the path, which counts as
            // rooted. Any exception falls through to the other checks.
            Runtime.getRuntime().exec("su");
            isRooted = true;
        } catch (Exception e) {
        }
        if (!isRooted) {
            isRooted = isDeviceRooted();
        }
        if (isRooted) {
            new AlertDialog.Builder(appContext).setIcon(R.mipmap.ic_launcher).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.rooting_check)).setCancelable(false).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        }
    }

    /**
     * The checks run in order and short-circuit: file lookups first, then starting processes, then
     * the build tags.
     */
    public static boolean isDeviceRooted() {
        return hasSuBinaryFile() || canExecSu() || hasSuWhich() || hasTestKeys();
    }

    /**
     * Catches Error as well as Exception, so any failure to start su counts as not rooted. The
     * started process is destroyed at once.
     */
    private static boolean canExecSu() {
        try {
            Runtime.getRuntime().exec("su").destroy();
            return true;
        } catch (Error | Exception e) {
        }
        return false;
    }

    /**
     * Runs which for su. Any line of output means a su path was found. Any failure counts as not
     * rooted, and the process is always destroyed in finally.
     */
    private static boolean hasSuWhich() {
        Process process = null;
        try {
            String[] str = {"/system/xbin/which", "su"};
            process = Runtime.getRuntime().exec(str);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    /**
     * True when the build tags contain "test-keys". Build.TAGS can be null, hence the check.
     */
    private static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        return (buildTags != null && buildTags.contains("test-keys"));
    }

    /**
     * Downloads the splash only when a URL is set and differs from the one recorded after the last
     * successful save. For example, splash "B" with savedsplash "A" downloads B; after saving,
     * savedsplash becomes "B" and later loads skip the download.
     */
    private void loadSplash() {
        String splash = PrefUtil.getStringPref(appContext, "splash", "");
        String savedSplash = PrefUtil.getStringPref(appContext, "savedsplash", "");
        if (!splash.equals("") && !splash.equals(savedSplash)) {
            loadSplashImage(splash, "Splash");
        }
    }

    /**
     * Downloads a GIF splash to splash.gif on a background thread and, only on success, records
     * the path and source URL as saveSplashBitmap does.
     */
    private class SplashGifTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... value) {
            String filename = "splash.gif";
            String basePath = getFilesDir().getAbsolutePath();
            File dir = new File(basePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(basePath + "/" + filename);
            try {
                file.createNewFile();
                URL url = new URL(value[0]);
                InputStream is = url.openStream();
                try {
                    OutputStream os = new FileOutputStream(file);
                    byte[] b = new byte[2048];
                    int n;
                    try {
                        // read returns -1 at end of stream and at least one byte otherwise,
                        // because the buffer length is 2048, so >= 0 ends the loop exactly at end
                        // of stream.
                        while ((n = is.read(b, 0, b.length)) >= 0) {
                            os.write(b, 0, n);
                        }
                    } finally {
                        os.close();
                    }
                } catch (Throwable t) {
                    // 실패 시 입력 스트림도 닫는다
                    is.close();
                    // Rethrowing after closing the input sends the failure to the outer catch. The
                    // preferences are then left unchanged, so the next load retries.
                    throw t;
                }
                try {
                    is.close();
                    // The input stream is closed before the preferences are written, matching
                    // saveSplashBitmap's rule that the preferences change only after a complete
                    // file.
                    String splashSaved = PrefUtil.getStringPref(appContext, "splash", "");
                    PrefUtil.putStringPref(appContext, "newsplash", basePath + "/" + filename);
                    PrefUtil.putStringPref(appContext, "savedsplash", splashSaved);
                } catch (Exception ex) {
                }
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Reads the advertising id off the main thread and stores it when one is available.
     */
    private class GaidFetchTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... args) {
            String gaid = "";
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                // If the user limited ad tracking, the result stays "" and nothing is stored.
                if (!info.isLimitAdTrackingEnabled()) {
                    gaid = info.getId();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return gaid;
        }

        /**
         * onPostExecute runs on the main thread. An empty result, from limited tracking or any
         * caught failure, keeps the stored app_gaid, and initDeviceIdentity tries again on the
         * next launch.
         */
        @Override
        protected void onPostExecute(String gaid) {
            if (!gaid.equals("")) {
                PrefUtil.putStringPref(appContext, "app_gaid", gaid);
            }
        }
    }

    /**
     * Decides what a back press at exit does, taking the first case that applies: the exit banner
     * (shown once, then cleared), the server finish popup (once per instance, unless dismissed
     * today), a yes/no confirm dialog when finish_popup is on, or the double-press rule. The
     * callers have already shown the first toast, so under the double-press rule a second press
     * within 2000 ms lands here and finishes.
     */
    private void handleBackPressExit() {
        Boolean finishPopupReady = PrefUtil.getBooleanPref(appContext, "finish_popup", false);
        Boolean finishPopupPending = PrefUtil.getBooleanPref(appContext, "finish_app_popup", false);
        String finishPopupStatus = PrefUtil.getStringPref(appContext, "notToday_rp", "");

        // The banner is shown once per load because its fields are cleared right after launching
        // it.
        if (!exitPopupIdx.equals("") && !exitPopupImg.equals("") && !exitPopupUrl.equals("")) {
            openPopBanner(exitPopupIdx, exitPopupUrl, exitPopupImg, AppConfig.SERVER_BASE_URL + "/API6.1/app_finish_popup.php");
            exitPopupIdx = "";
            exitPopupUrl = "";
            exitPopupImg = "";
            exitPopupTitle = "";
        } else if (!finishPopupShown && finishPopupPending && !finishPopupStatus.equals(ByappsUtils.getTodayDate())) {
            // notToday_rp holding today's date means the user dismissed this popup for today, so
            // the popup is skipped.
            openPopup(AppConfig.SERVER_BASE_URL + "/API6.1/app_finish_popup.php");
            finishPopupShown = true;
        } else if (finishPopupReady) {
            // finish_popup comes from the update block of the init response. "Yes" exits, and "No"
            // keeps the activity.
            activeDialog = new CustomDialog(appContext, getString(R.string.app_name), String.format(getString(R.string.back_finish_popup), getString(R.string.app_name)), Gravity.CENTER, getString(android.R.string.yes), getString(android.R.string.no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // Closing the activity also closes any open ShoppingLive or ShoppingLive2
                    // instance.
                    if (ShoppingLive.instance != null) ((ShoppingLive) ShoppingLive.instance).closeLive();
                    if (ShoppingLive2.instance != null) ((ShoppingLive2) ShoppingLive2.instance).closeLive();
                    activeDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting backPressConsumed makes the next back press go through the normal
                    // rules again.
                    currentTab.webView.backPressConsumed = false;
                    activeDialog.dismiss();
                }
            });
            activeDialog.show();
        } else {
            // Example: a first press at t=0 shows the toast and records 0. A press at t=1500
            // finishes, while a press at t=2500 shows the toast again and records 2500.
            if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                lastBackPressTime = System.currentTimeMillis();
                showToast(getString(R.string.back_finish));
            } else {
                finish();
                if (ShoppingLive.instance != null) ((ShoppingLive) ShoppingLive.instance).closeLive();
                if (ShoppingLive2.instance != null) ((ShoppingLive2) ShoppingLive2.instance).closeLive();
            }
        }
    }

    /**
     * Opens the store page for the packagename setting from the server, or for this app's package
     * when none is set.
     */
    private void openStoreListing() {
        String packageName = PrefUtil.getStringPref(appContext, "packagename", "");
        if (packageName.equals("")) packageName = appContext.getPackageName();
        // The special value "byapps" opens a fixed web store page. Any other value opens the
        // package's details page through the market: scheme.
        if (packageName.equals("byapps")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.example/market/?id=YOUR_APP_ID")));
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
    }

    // 초기 설정 종료후 푸시수신동의 체크하기
    public void checkPushAgree() {
        // Runs after initial setup. When the device locale is ko_KR and the notice has not been
        // confirmed, it shows NoticeActivity first and asks for push consent only after it
        // returns. Otherwise it asks directly when consent is not given and the re-ask rule allows
        // it. In every case it then opens any queued deep-link popup.
        String pushAgreeCheckDate = PrefUtil.getStringPref(appContext, "pushAgreeCheckDate", "");
        boolean isPushAgreed = (ByappsUtils.pushManager.getMessageAgreeState() == 1);
        int pushAgreeConfirm = PrefUtil.getIntPref(appContext, "push_confirm", 0);
        String noticeConfirmed = PrefUtil.getStringPref(appContext, "notice_confirm", "");
        applyStatusBarStyle();
        // Locale.KOREA is ko_KR, so both the language and the country must match. Another country
        // with Korean language skips the notice.
        if (noticeConfirmed.equals("") && Locale.getDefault().equals(Locale.KOREA)) {
            suppressPopup = true;
            Intent noticeIntent = new Intent(appContext, NoticeActivity.class);
            noticeIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // by key, not by lifecycle: the splash may end while this screen is already started
            noticeLauncher = getActivityResultRegistry().register("notice", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d(logTag, "onActivityResult11:" + result.getResultCode());
                    // 안내 확인 후 설치 리퍼러의 페이지를 메인 탭에 한 번 연다
                    ByappsUtils.openUrl(PrefUtil.getStringPref(appContext, "app_refer_openurl", ""), "", true);
                    PrefUtil.putStringPref(appContext, "app_refer_openurl", "");
                    if (PrefUtil.getStringPref(appContext, "push_type", "").equals("custom")) {
                        Log.d(logTag, logTag + " ::: push_type askPushAgree :::");
                        showPushAgreeView();
                    } else {
                        ByappsUtils.pushManager.askPushAgree(pushAgreeLauncher);
                    }
                }
            });
            // The launch happens right after registration. Because registration is by key, the
            // callback can arrive even when this runs after the activity has started.
            noticeLauncher.launch(noticeIntent);
        } else if (!isPushAgreed) {
            // && binds tighter than ||, so consent is requested when it was never checked, or when
            // push_confirm is positive and that many days have passed. For example, a check 10
            // days ago with push_confirm 7 asks again, while push_confirm 0 never asks again once
            // a date is stored.
            if (pushAgreeCheckDate.equals("") || pushAgreeConfirm > 0 && ByappsUtils.daysSinceDate(pushAgreeCheckDate) >= pushAgreeConfirm) {
                if (PrefUtil.getStringPref(appContext, "push_type", "").equals("custom")) {
                    Log.d(logTag, logTag + " ::: push_type askPushAgree :::");
                    showPushAgreeView();
                } else {
                    ByappsUtils.pushManager.askPushAgree(pushAgreeLauncher);
                }
            }
        }
        // Runs in both branches. suppressPopup may already be true from the notice path, so
        // onSettingsLoaded's popups stay off either way.
        showPendingPopup();
    }

    /**
     * Opens the native live shopping screen for the channel_id stored from the init response,
     * sliding in from the right.
     */
    public void openLiveActivity() {
        String channelId = PrefUtil.getStringPref(getBaseContext(), "channel_id", "");
        Intent intent = new Intent(this, NativeShoppingLiveActivity.class);
        intent.putExtra("channelId", channelId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
    }

    //++ 팝업 띄우기공통
    public void openPopup(String popupHref) {
        // Opens a server page in WebviewActivity with isApi set. Retarget pages first get a new
        // entry code and visit cookie. Feed pages get a top bar and the side animation, and all
        // other pages slide up from the bottom.
        Log.d(logTag, "popup:" + popupHref);
        currentTab.webView.backPressConsumed = false;
        boolean topbar = false;
        String ani = "up";
        // vcode is the time in whole seconds: at 1234567 ms it is "1234". The entry code becomes
        // "retarget_1234" and the bars_vcode cookie is set to match.
        if (isRetargetPage(popupHref)) {
            String vcode = "" + System.currentTimeMillis() / 1000;
            ((ByappsApplication)getApplication()).entryCode = "retarget_" + vcode;
            setSessionCookie("bars_vcode=" + vcode, 7);
        }
        // For example, an href containing "/API6.1/push_feed.php" sets isTopbar true and ani
        // "side", and so slide_in_right.
        if (isFeedPage(popupHref)) {
            topbar = true;
            ani = "side";
        }
        Intent intentPop = new Intent(appContext, WebviewActivity.class);
        intentPop.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intentPop.putExtra("isApi", true);
        intentPop.putExtra("isTopbar", topbar);
        intentPop.putExtra("url", popupHref);
        intentPop.putExtra("ani", ani);
        startActivity(intentPop);
        // overridePendingTransition must follow startActivity directly to apply to this
        // transition.
        if (ani.equals("side")) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.scale_down);
        } else {
            overridePendingTransition(R.anim.slide_in_up, R.anim.scale_down);
        }
    }

    /**
     * Substring match anywhere in the URL, so a query string containing "byapps_retarget_service"
     * also counts.
     */
    private static boolean isRetargetPage(String popupHref) {
        return popupHref.contains("/API6.1/app_retarget_cart.php") || popupHref.contains("byapps_retarget_service");
    }

    /**
     * Substring match against five API pages. These are the pages that openPopup shows with a top
     * bar and the side animation.
     */
    private static boolean isFeedPage(String popupHref) {
        return popupHref.contains("/API6.1/news_feed.php") || popupHref.contains("/API6.1/push_feed.php")|| popupHref.contains("/API6.1/app_coupon.php") || popupHref.contains("/API6.1/reward_list.php")|| popupHref.contains("/API6.1/app_feedback.php");
    }

    //++ 탭 메뉴, 메인 탭의 링크, 딥링크의 서버 페이지(피드, 리타겟)는 openPopup으로; 시작 중에 온 딥링크는 시작이 끝난 뒤에 (showPendingPopup)
    public boolean openServerPage(String url, boolean isDeeplink) {
        // Returns false for other URLs, leaving them to the caller. For matching URLs it returns
        // true whether the page opened now or was queued.
        if (!isRetargetPage(url) && !isFeedPage(url)) return false;
        // A deep link that arrives during startup is only stored, and showPendingPopup opens it
        // once startup calls it. A later deep link replaces an earlier queued one.
        if (isDeeplink && ByappsApplication.isRunning) pendingPopupUrl = url;
        else openPopup(url);
        return true;
    }

    private ValueCallback<String> pushSettingsCallback = null;
    /**
     * Opens the system notification settings that fit the API level and channel, and stores
     * callback for notificationSettingsLauncher to call on return.
     */
    public void openPushSettings(String channelId, ValueCallback<String> callback) {
        Log.d(logTag, "pushEnableCallback");
        pushSettingsCallback = callback;
        Intent intent;
        // Before API 26 there are no notification channels, so the app details screen is the
        // closest page.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + getPackageName()));
        } else if (!channelId.equals("") && !channelId.equals("message")) {
            // A named channel other than "message" opens that channel's own page. An empty id or
            // "message" opens the app-wide notification page.
            intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", channelId);
        } else {
            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        }
        Log.d(logTag, notificationSettingsLauncher.toString());
        notificationSettingsLauncher.launch(intent);
    }

    // 팝업 클릭 처리
    public void postPopupClick(final String idx, final String apiHref) {
        ((ByappsApplication)getApplication()).entryCode = "pop_" + idx;
        // Reports a popup click to apiHref as a form POST with op "click_pop", and records "pop_"
        // plus the index as the entry code. The response body is ignored, but its Set-Cookie value
        // is saved.
        String lang = ByappsUtils.getLanguageCode(appContext);
        String uid = PrefUtil.getStringPref(appContext, "app_uid", "");
        String memId = ByappsUtils.userInfo.getInfo("ID");
        String memType = ByappsUtils.userInfo.getMemberType();
        // The language, uid and member values are captured now, although Volley builds the
        // parameters only when it sends the request.
        StringRequest req = new StringRequest(Request.Method.POST, apiHref, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseCookies = response.headers.get("Set-Cookie");
                ByappsUtils.savePreference(appContext, "cookie", responseCookies);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // The cookie saved from an earlier response is sent back only when one is stored.
                if (!ByappsUtils.getCookiePref(appContext, "cookie").equals("")) {
                    headers.put("Cookie", ByappsUtils.getCookiePref(appContext, "cookie"));
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("op", "click_pop");
                params.put("app_id", "YOUR_APP_ID");
                params.put("app_uid", uid);
                params.put("app_os", "android");
                params.put("app_lang", lang);
                params.put("idx", idx);
                params.put("mem_id", memId);
                params.put("mem_type", memType);
                params.put("byapps_core_ver", "6.2.1");
                return params;
            }
        };
        ImageLoaders.getInstance(appContext).getRequestQueue().add(req);
    }

    /**
     * Sends the launch report to app_log.php. Its response is the app's settings, which
     * handleInitResponse stores. Called from onCreate, again once the uid is known, when the
     * server replies with "init", and from onResume when the day changes.
     */
    public void sendInitData() {
        //++ 지난시간
        String beforeDate = PrefUtil.getStringPref(appContext, "dau_mau", "");
        String nowDate = ByappsUtils.getTodayDate();
        String colDaumau = "";
        //++ 시간값
        if (!beforeDate.equals(nowDate)) {
            // Compares the first six characters of the stored and current day strings. A first
            // report, or a change in those six characters, sends "dau_mau"; the same six
            // characters on a new day send "dau"; a second report on the same day sends "".
            if (beforeDate.equals("") || !beforeDate.substring(0, 6).equals(nowDate.substring(0, 6))) {
                colDaumau = "dau_mau";
            } else {
                colDaumau = "dau";
            }
            PrefUtil.putStringPref(appContext, "dau_mau", nowDate);
        }
        //++ appInstaller
        PackageManager pm = getPackageManager();
        // The installer package is null when no installer recorded the app, for example after a
        // direct install; it is then sent as "".
        String pkgName = appContext.getPackageName();
        String pkgInstaller = pm.getInstallerPackageName(pkgName);
        if (pkgInstaller == null) {
            pkgInstaller = "";
        }
        //++ 배포서명
        String sha1 = null;
        try {
            // Hashes the first signing certificate with SHA-1 and Base64-encodes the digest. With
            // Base64.DEFAULT the encoded text ends in a line break.
            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            android.content.pm.Signature[] signatures = info.signatures;
            byte[] cert = signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(cert);
            sha1 = Base64.encodeToString(md.digest(), Base64.DEFAULT);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(logTag, "send_data_init - PackageManager.NameNotFoundException error" + e.getMessage());
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            Log.d(logTag, "send_data_init - NoSuchAlgorithmException error" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(logTag, "send_data_init PackageInfo error:" + e.getMessage());
        }
        // Any failure while reading the signature sends an empty app_cert instead of stopping the
        // report.
        if (sha1 == null) sha1 = "";

        // Post params to be sent to the server
        Map<String, String> parmas = new HashMap<String, String>();
        // Every value is read from preferences at call time. Data fetched asynchronously, such as
        // the advertising id, is included only when its fetch has already finished.
        parmas.put("app_id", "YOUR_APP_ID");
        parmas.put("app_uid", PrefUtil.getStringPref(appContext, "app_uid", ""));
        parmas.put("app_gaid", PrefUtil.getStringPref(appContext, "app_gaid", ""));
        parmas.put("enliple_au_id", PrefUtil.getStringPref(appContext, "enliple_au_id", ""));
        parmas.put("app_os", "android");
        parmas.put("app_lang", ByappsUtils.getLanguageCode(appContext));
        parmas.put("byapps_ver", "6.2");
        parmas.put("app_ver", ByappsUtils.getAppVersionName(appContext));
        parmas.put("app_package", pkgName);
        parmas.put("app_refer", PrefUtil.getStringPref(appContext, "app_refer", ""));
        parmas.put("app_installer", pkgInstaller);
        parmas.put("app_cert", sha1);
        // Only agree state 1 is reported as "1"; any other state is reported as "0".
        parmas.put("push_agree", (ByappsUtils.pushManager.getMessageAgreeState() == 1) ? "1" : "0");
        parmas.put("device_id", PrefUtil.getStringPref(appContext, "device_id", ""));
        parmas.put("device_name", Build.MODEL);
        parmas.put("device_ver", Build.VERSION.RELEASE);
        parmas.put("device_height", PrefUtil.getStringPref(appContext, "height", ""));
        parmas.put("device_width", PrefUtil.getStringPref(appContext, "width", ""));
        parmas.put("mem_id", ByappsUtils.userInfo.getInfo("ID"));
        parmas.put("mem_type", ByappsUtils.userInfo.getMemberType());
        parmas.put("update", PrefUtil.getStringPref(appContext, "update", "0"));
        parmas.put("dau_mau", colDaumau);
        parmas.put("leave_time", "" + PrefUtil.getLongPref(appContext, "leaveTime", 0L));

        String url = AppConfig.SERVER_BASE_URL + "/API6.1/app_log.php";
        Log.d(logTag, "url:" + url);
        // Only a successful response reaches handleInitResponse. A network error is only logged,
        // so onSettingsLoaded does not run from this call.
        ByappsUtils.postRequestWithError(logTag, appContext, url, parmas, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String response) {
                ByappsUtils.logResponse(logTag, response);
                handleInitResponse(response);
            }
        }, new ValueCallback<VolleyError>() {
            @Override
            public void onReceiveValue(VolleyError error) {
                Log.d(logTag, "send_data_init onErrorResponse:" + error.getMessage());
            }
        });
    }

    /**
     * Methods called by page script. The WebView calls them on its own background thread, so
     * setActivityLocked moves its UI work to the UI thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void setAUID(String strAuid, long millis_elapsed) {
            if (!strAuid.equals("")) {
                PrefUtil.putStringPref(appContext, "enliple_au_id", strAuid);
                PrefUtil.putLongPref(appContext, "elapseTime", millis_elapsed);
            }
        }

        // The shop page reports a product the user views, then starts the retarget countdown.
        @JavascriptInterface
        public void addRetargetItem(String json) {
            // Passes the item JSON to the shared retarget helper unchanged.
            ByappsUtils.retargetPush.addRetargetItem(json);
        }

        /**
         * Lets page script start the retarget push helper's trigger.
         */
        @JavascriptInterface
        public void trigger() {
            ByappsUtils.retargetPush.trigger();
        }

        // The page stops or allows the pager's swipe through the current tab.
        @JavascriptInterface
        public void setActivityLocked(final boolean locked) {
            // The fragment's lock is changed on the UI thread, because this method runs on the
            // WebView's bridge thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentTab.setActivityLocked(locked);
                }
            });
        }
    }

    /**
     * Offers the home screen shortcut at most once per install. isAddShortcut uses
     * AppConfig.addShortcutDefault until the server writes its addshortcut value.
     */
    public void addShortcutIfNeeded() {
        Boolean isShortcutGiven = PrefUtil.getBooleanPref(appContext, "isShortcut", false);
        if (PrefUtil.getBooleanPref(appContext, "isAddShortcut", AppConfig.addShortcutDefault) && !isShortcutGiven) {
            // The flag is set before the request, so declining the launcher's prompt does not
            // bring it back.
            PrefUtil.putBooleanPref(appContext, "isShortcut", true);
            addHomeScreenShortcut();
        }
    }

    public void setShopNumber() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                        // WebView methods must be called on the UI thread, hence runOnUiThread. A
                        // missing tab only produces a log line.
                        currentTab.webView.evaluateJavascript("if(typeof EC_SDE_SHOP_NUM !== 'undefined'){self.location.href='byapps://cafe24ECNUM?'+EC_SDE_SHOP_NUM;}", null);
                } catch (Exception e) {
                    Log.d(logTag, "setShopNumber-runOnUiThread error:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Lost connections are not retried. The referrer is read only in
     * onInstallReferrerSetupFinished.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    /**
     * Saves install campaign data when the connection succeeds, and closes the connection whatever
     * the response code.
     */
    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        Log.d(logTag, "onInstallReferrerSetupFinished:" + responseCode);
        // Only OK is handled. Other codes skip straight to endConnection.
        switch (responseCode) {
            case InstallReferrerResponse.OK:
                // Connection established.
                try {
                    ReferrerDetails response = installReferrerClient.getInstallReferrer();
                    if (response != null) {
                        String referrerUrl = response.getInstallReferrer();
                        if (!referrerUrl.equals("")) {
                            // A fixed dummy prefix turns the raw referrer into a URI whose query
                            // parameters can be read. getQueryParameter returns decoded values.
                            Uri uriParams = Uri.parse("http://referrer.example?" + referrerUrl);
                            String source = "";
                            if (uriParams.getQueryParameter("utm_source") != null) {
                                source = "&utm_source=" + uriParams.getQueryParameter("utm_source");
                            }
                            if (uriParams.getQueryParameter("utm_medium") != null) {
                                source += "&utm_medium=" + uriParams.getQueryParameter("utm_medium");
                            }
                            if (uriParams.getQueryParameter("utm_campaign") != null) {
                                source += "&utm_campaign=" + uriParams.getQueryParameter("utm_campaign");
                            }
                            // Drops the leading "&". For example,
                            // "utm_source=a&utm_medium=b&openurl=x" is saved as app_refer
                            // "utm_source=a&utm_medium=b".
                            if (!source.equals("")) {
                                source = source.substring(1);
                            }
                            String openurl = "";
                            if (uriParams.getQueryParameter("openurl") != null) {
                                openurl = "" + uriParams.getQueryParameter("openurl");
                            }
                            PrefUtil.putStringPref(appContext, "app_refer", source);
                            // The openurl is kept only while the notice has not been confirmed.
                            // checkPushAgree's notice callback opens it once and then clears it.
                            PrefUtil.putStringPref(appContext, "app_refer_openurl", PrefUtil.getStringPref(appContext, "notice_confirm", "").equals("") ? openurl : "");
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
        // The referrer is needed only once, so the service connection is closed right after.
        installReferrerClient.endConnection();
    }

    /**
     * Turns swiping between pager pages on or off.
     */
    public void setSwipeEnabled(Boolean swipeEnabled) {
        viewPager.setSwipeEnabled(swipeEnabled);
    }

    /**
     * Applies the init response, or a cached copy of it. On code "1" it writes every setting to
     * preferences, updates the badge counters, chooses the popups, runs onSettingsLoaded, and
     * caches the response as applogData. When the code differs but the result has "init", it sends
     * init data again.
     */
    public void handleInitResponse(String strResponse) {
        Log.d(logTag, "set_init response:" + strResponse);
        String currentVersion = ByappsUtils.getAppVersionName(appContext);

        String appUid = PrefUtil.getStringPref(appContext, "app_uid", "");
        String modifyDate = PrefUtil.getStringPref(appContext, "notToday", "");
        String rewardNotToday = PrefUtil.getStringPref(appContext, "notToday_rp", "");
        int badgeNews = PrefUtil.getIntPref(appContext, "badge_news", 0);
        String newnews = PrefUtil.getStringPref(appContext, "newnews", "");
        int badgeCoupon = PrefUtil.getIntPref(appContext, "badge_coupon", 0);
        String newcoupon = PrefUtil.getStringPref(appContext, "newcoupon", "");
        int badgePush = PrefUtil.getIntPref(appContext, "badge_push", 0);
        String newpush = PrefUtil.getStringPref(appContext, "newpush", "");
        int badgePushApp = PrefUtil.getIntPref(appContext, "badge_push_app", 0);
        String newpushapp = PrefUtil.getStringPref(appContext, "newpushapp", "");
        Log.d(logTag, "set_init badge_push_app:" + badgePushApp);
        Log.d(logTag, "set_init newpushapp:" + badgePushApp);

        // Popup state from an earlier response is cleared first, so a later report's response
        // decides the popups alone.
        appPopupPending = false;
        splashPopupImg = "";
        splashPopupUrl = "";
        exitPopupImg = "";
        exitPopupUrl = "";
        exitPopupTitle = "";
        exitPopupReminder = "";
        try {
            JSONObject response = new JSONObject(strResponse);
            // getString throws JSONException for a missing key, so any required field missing
            // stops the rest and goes to the catch. Keys read through has() are optional. The
            // point and splash values go through Integer.parseInt, whose NumberFormatException is
            // not caught here.
            JSONObject result = response.getJSONArray("result").getJSONObject(0);
            String code = result.getString("code");
            // Any other code writes nothing. Only a result with "init" starts another report.
            if (code.equals("1")) {

                PrefUtil.putStringPref(appContext, "expire", result.getString("expire"));

                // BADGE 처리
                if (!result.getString("newnews").equals("")) {
                    // The news badge goes up by one when the server value is non-empty and differs
                    // from the stored one, and either nothing is stored or
                    // ByappsUtils.isSecondGreater(stored, server) is true. The server value is
                    // stored only then.
                    if (!result.getString("newnews").equals(newnews)) {
                        if (newnews.equals("") || ByappsUtils.isSecondGreater(newnews, result.getString("newnews"))) {
                            PrefUtil.putIntPref(appContext, "badge_news", badgeNews + 1);
                            PrefUtil.putStringPref(appContext, "newnews", result.getString("newnews"));
                        }
                    }
                }
                if (!result.getString("newcoupon").equals("")) {
                    if (!result.getString("newcoupon").equals(newcoupon)) {
                        if (newcoupon.equals("") || ByappsUtils.isSecondGreater(newcoupon, result.getString("newcoupon"))) {
                            PrefUtil.putIntPref(appContext, "badge_coupon", badgeCoupon + 1);
                            PrefUtil.putStringPref(appContext, "newcoupon", result.getString("newcoupon"));
                        }
                    }
                }
                // Unlike news and coupons, any change in the newpush value raises the badge, with
                // no ordering check. The server value is stored every time.
                if (!result.getString("newpush").equals("")) {
                    if (!result.getString("newpush").equals(newpush)) {
                        badgePush++;
                    }
                    PrefUtil.putIntPref(appContext, "badge_push", badgePush);
                    PrefUtil.putStringPref(appContext, "newpush", result.getString("newpush"));
                }
                Log.d(logTag, "set_init newpushapp:" + result.getString("newpushapp"));
                // An empty newpushapp value resets this badge to 0 and clears the stored value.
                if (!result.getString("newpushapp").equals("")) {
                    if (!result.getString("newpushapp").equals(newpushapp)) {
                        badgePushApp++;
                    }
                    PrefUtil.putIntPref(appContext, "badge_push_app", badgePushApp);
                    PrefUtil.putStringPref(appContext, "newpushapp", result.getString("newpushapp"));
                } else {
                    PrefUtil.putIntPref(appContext, "badge_push_app", 0);
                    PrefUtil.putStringPref(appContext, "newpushapp", "");
                }
                Log.d(logTag, "set_init newpushapp:" + badgePushApp);
                Log.d(logTag, "set_init newpushapp:" + newpushapp);

                // POINT 처리
                PrefUtil.putIntPref(appContext, "apppoint", Integer.parseInt(result.getString("point")));

                // POINT 캡션 처리
                PrefUtil.putBooleanPref(appContext, "loginPoint", (result.getString("loginpoint").equals("Y") || result.getString("loginpoint").equals("V")));

                // 앱 업데이트 버전
                PrefUtil.putStringPref(appContext, "updatever", result.getString("updatever"));
                // 텍스트 인코딩 여부
                PrefUtil.putStringPref(appContext, "txtencode", result.getString("txtencode"));

                // 앱 쇼트컷
                PrefUtil.putBooleanPref(appContext, "isAddShortcut", result.getString("addshortcut").equals("Y"));
                PrefUtil.putStringPref(appContext, "appShortcut", result.getString("appshortcut"));

                // 패키지 네임
                PrefUtil.putStringPref(appContext, "packagename", result.getString("packagename"));

                // 최초 진입시 로딩바 디자인
                PrefUtil.putStringPref(appContext, "app_loading_bar", result.getString("loading_bar"));
                PrefUtil.putStringPref(appContext, "app_loading_bar_bg", result.getString("loading_bar_bg"));

                // 언어설정
                PrefUtil.putStringPref(appContext, "app_lang", result.getString("app_lang"));

                // 호스트 유형
                PrefUtil.putStringPref(appContext, "host_name", result.getString("host_name"));

                // This block runs only when "update" is non-empty. Its stored value is sent back
                // as the update parameter by the next sendInitData.
                if (!result.getString("update").equals("")) {

                    // 자동로그인 설정
                    PrefUtil.putBooleanPref(appContext, "auto_login", result.getString("auto_login").equals("Y"));

                    // 전화번호 설정처리
                    PrefUtil.putStringPref(appContext, "cscall", result.getString("cscall"));

                    PrefUtil.putStringPref(appContext, "settings_menu", result.getString("settings_menu"));

                    PrefUtil.putStringPref(appContext, "settings_links", result.getString("settings_links"));

                    // 스플래시 주소 설정
                    if (result.getString("splash_new").equals("")) {
                        // splash_new is used when non-empty, and splash otherwise. loadSplash then
                        // downloads whichever URL differs from the saved one.
                        PrefUtil.putStringPref(appContext, "splash", result.getString("splash"));
                    } else {
                        PrefUtil.putStringPref(appContext, "splash", result.getString("splash_new"));
                    }

                    // 스플래시 노출시간 설정
                    PrefUtil.putIntPref(appContext, "splash_showtime", Integer.parseInt(result.getString("splash_showtime")));

                    // 스플래시 애니 설정
                    PrefUtil.putStringPref(appContext, "splash_ani", result.getString("splash_ani"));

                    // 푸시 재동의 설정
                    PrefUtil.putIntPref(appContext, "push_confirm", Integer.parseInt(result.getString("push_confirm")));

                    // 앱 스테이터스바 설정
                    PrefUtil.putStringPref(appContext, "status_set", result.getString("status_set"));

                    // 앱 네비게이션바 설정
                    PrefUtil.putStringPref(appContext, "navi_set", result.getString("navi_set"));

                    // 앱 푸터 디자인
                    PrefUtil.putStringPref(appContext, "tabstyle", result.getString("tabstyle"));
                    // Both menu flags are true only for "Y"; any other value turns them off.
                    PrefUtil.putBooleanPref(appContext, "bottom_menu_show", result.getString("bottom_menu_show").equals("Y"));
                    PrefUtil.putBooleanPref(appContext, "bottom_menu_ani", result.getString("bottom_menu_ani").equals("Y"));

                    // 앱 푸터 콘텐츠
                    PrefUtil.putStringPref(appContext, "tab_menu_sets", result.getString("tab_menu_set"));

                    // 하드웨어 백버튼 팝업설정
                    PrefUtil.putBooleanPref(appContext, "finish_popup", result.getString("finish_popup").equals("Y"));
                    // finish_popup enables the confirm dialog and finish_app_popup enables the
                    // server finish popup, both used by handleBackPressExit.
                    PrefUtil.putBooleanPref(appContext, "finish_app_popup", result.getString("finish_app_popup").equals("Y"));

                    // 홈 URL
                    PrefUtil.putStringPref(appContext, "homeurl", result.getString("homeurl"));

                    // 링크 타이틀
                    PrefUtil.putStringPref(appContext, "lc_title1", result.getString("lc_title1"));

                    // 팝업 페이지 URL 처리
                    PrefUtil.putStringPref(appContext, "lc_url1", result.getString("lc_url1"));

                    // 링크 타이틀
                    PrefUtil.putStringPref(appContext, "lc_title2", result.getString("lc_title2"));

                    // 팝업 페이지 URL 처리
                    PrefUtil.putStringPref(appContext, "lc_url2", result.getString("lc_url2"));

                    // Written last, after every other setting in this block has been stored.
                    PrefUtil.putStringPref(appContext, "update", result.getString("update"));
                }

                //++ 리타겟시간 처리
                PrefUtil.putStringPref(appContext, "retarget_time", result.getString("retarget_time"));

                //++ 리타겟 주소처리
                PrefUtil.putStringPref(appContext, "retarget", result.getString("retarget"));
                // parseIntSafe is used for the retarget time, where Integer.parseInt is used for
                // the other numbers.
                ByappsUtils.retargetPush.updateSettings(result.getString("retarget"), ByappsUtils.parseIntSafe(result.getString("retarget_time")));

                //++ 리타겟 숏코드 처리
                PrefUtil.putStringPref(appContext, "script_api", result.getString("script_api"));

                PrefUtil.putStringPref(appContext, "adid_prevent", result.getString("adid_prevent"));

                // 푸시 채널 ID 처리
                PrefUtil.putStringPref(appContext, "channel_id", result.getString("channel_id"));

                PrefUtil.putStringPref(appContext, "http_block", result.getString("http_block"));

                // 앱 랜딩 여부
                PrefUtil.putStringPref(appContext, "app_landing", (result.has("app_landing") && result.getString("app_landing").equals("Y")) ? "Y" : "N");

                // 디버그 IP
                PrefUtil.putStringPref(appContext, "debug_ip", result.has("debug_ip") ? result.getString("debug_ip") : "");

                // 공인 IP
                PrefUtil.putStringPref(appContext, "public_ip", result.has("public_ip") ? result.getString("public_ip") : "");

                // 기기 번호 사용
                PrefUtil.putStringPref(appContext, "uuid_enable", result.has("uuid_enable") ? result.getString("uuid_enable") : "N");

                // 시크릿 키 사용
                PrefUtil.putStringPref(appContext, "secret_key", result.has("secret_key") ? result.getString("secret_key") : "N");

                // 장바구니 배경설정
                PrefUtil.putStringPref(appContext, "cart_bg", result.getString("cart_bg"));

                // 장바구니 팝업 커스텀
                PrefUtil.putStringPref(appContext, "pop_cart_custom", result.getString("pop_cart_custom"));

                // 장바구니 이미지 설정
                PrefUtil.putStringPref(appContext, "cart_img", result.getString("cart_img"));

                // 위시리스트 배경설정
                PrefUtil.putStringPref(appContext, "wish_bg", result.getString("wish_bg"));

                // 위시리스트 팝업 커스텀
                PrefUtil.putStringPref(appContext, "pop_wish_custom", result.getString("pop_wish_custom"));

                // 위시리스트 이미지 설정
                PrefUtil.putStringPref(appContext, "wish_img", result.getString("wish_img"));

                // 푸시 동의 팝업 타입
                PrefUtil.putStringPref(appContext, "push_type", result.getString("push_type"));

                PrefUtil.putStringPref(appContext, "push_agree_no_color", result.getString("push_agree_no_color"));
                PrefUtil.putStringPref(appContext, "push_agree_no_background", result.getString("push_agree_no_background"));
                PrefUtil.putStringPref(appContext, "push_agree_yes_color", result.getString("push_agree_yes_color"));
                PrefUtil.putStringPref(appContext, "push_agree_yes_background", result.getString("push_agree_yes_background"));
                PrefUtil.putStringPref(appContext, "push_agree_no_text", result.getString("push_agree_no_text"));
                PrefUtil.putStringPref(appContext, "push_agree_yes_text", result.getString("push_agree_yes_text"));
                PrefUtil.putStringPref(appContext, "push_agree_img", result.getString("push_agree_img"));

                // 배지 처리
                refreshBadges();
                // The pager is built here only on the first successful load. Later launches build
                // it in onCreate from the cached app_landing.
                if (PrefUtil.getStringPref(appContext, "applogData", "").equals("")) {
                    String appLanding = (result.has("app_landing") && result.getString("app_landing").equals("Y")) ? "Y" : "N";
                    setupPager(appLanding);
                }

                // 업데이트 버전
                if (!result.getString("updatever").equals(currentVersion)) {
                    // A different version string alone is not enough: updateAvailable becomes true
                    // only when isSecondGreater(current, server) says the server version is
                    // greater.
                    updateAvailable = ByappsUtils.isSecondGreater(currentVersion, result.getString("updatever"));
                    forceUpdateType = result.getString("forceupdate");
                }

                // The splash banner takes precedence over the app popup. Both are skipped on the
                // day stored in notToday.
                if (!result.getString("spop_idx").equals("") && !result.getString("spop_img").equals("") && !result.getString("spop_url").equals("") &&
                        !modifyDate.equals(ByappsUtils.getTodayDate())) {
                    splashPopupIdx = result.getString("spop_idx");
                    splashPopupImg = result.getString("spop_img");
                    splashPopupUrl = result.getString("spop_url");
                } else if (result.getString("appopup").equals("Y") && !modifyDate.equals(ByappsUtils.getTodayDate())) {
                    appPopupPending = true;
                }

                if (!result.getString("epop_idx").equals("") && !result.getString("epop_img").equals("") && !result.getString("epop_url").equals("") &&
                        !rewardNotToday.equals(ByappsUtils.getTodayDate())) {
                    exitPopupIdx = result.getString("epop_idx");
                    exitPopupImg = result.getString("epop_img");
                    exitPopupUrl = result.getString("epop_url");
                    exitPopupTitle = result.getString("epop_title");
                    exitPopupReminder = result.getString("epop_reminder");
                }

                // Text containing "<!>" becomes one toast per non-empty piece: "A<!>B" shows two
                // toasts. Other text goes to showMessage, as a dialog when msg_pop is "1".
                if (!result.getString("msg").equals("")) {
                    boolean isMsgPop = result.has("msg_pop") && result.getString("msg_pop").equals("1");
                    String msg = result.getString("msg");
                    if (msg.contains("<!>")){
                        String[] splitMsgs = msg.split("<!>");
                        for(String strMsg : splitMsgs){
                            if (!TextUtils.isEmpty(strMsg)) ToastUtil.show(appContext, strMsg);
                        }
                    }
                    else{
                        showMessage(result.getString("msg"), isMsgPop);
                    }
                }

                // The cache is cleared once per distinct clear_cache value, because that value is
                // stored as clearDate.
                if (!result.getString("clear_cache").equals("")) {
                    String clearDate = PrefUtil.getStringPref(appContext, "clearDate", "");
                    String inClearDate = result.getString("clear_cache");
                    if (!inClearDate.equals(clearDate)) {
                        clearCacheRequested = true;
                        PrefUtil.putStringPref(appContext, "clearDate", inClearDate);
                    }
                }

                // Only "Y" turns on WebView debugging, for every WebView in the process, and marks
                // the app as debug.
                if(result.has("isDebug") && result.getString("isDebug").equals("Y")) {
                    WebView.setWebContentsDebuggingEnabled(true);
                    ByappsApplication.isDebug = true;
                }
                // onSettingsLoaded runs before the response is cached. That is why the first load
                // still sees an empty applogData and builds the pager above.
                this.onSettingsLoaded();
                PrefUtil.putStringPref(appContext, "applogData", strResponse);
                // If the user info needs a login and a loginID is stored, an automatic login
                // starts.
                if(ByappsUtils.userInfo.needsLogin()) {
                    if (!TextUtils.isEmpty(PrefUtil.getStringPref(this, "loginID", ""))) {
                        ByappsUtils.userInfo.autoLogin(true);
                    }
                }
            } else if (result.has("init")) {
                // Any other code with "init" in the result sends the report again.
                this.sendInitData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The cached response was stored only after passing every read above, so replaying it
            // follows the same path. Nothing is replayed when there is no cache.
            String applogData = PrefUtil.getStringPref(appContext, "applogData", "");
            if (!applogData.equals("")) this.handleInitResponse(applogData);
        }
    }

    /**
     * Colors the status bar with the first "|"-separated part of status_set, or with black when
     * none is set. Light colors also switch the status bar icons to dark on M and above.
     */
    public void applyStatusBarStyle() {
        String statusSet = PrefUtil.getStringPref(appContext, "status_set", "");
        String[] statusColor = statusSet.equals("") ? "#000000".split(Pattern.quote("|")) : statusSet.split(Pattern.quote("|"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(statusColor[0]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!ByappsUtils.isColorDark(statusColor[0])){
                    try {
                        statusBarView = currentTab.itemBody;
                        statusBarView.setSystemUiVisibility(statusBarView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    // 토스트 메시지
    public void showToast(String message) {
        // Shows message as a toast through ToastUtil, using the activity context.
        ToastUtil.show(appContext, message);
    }

    /**
     * With isDialog, a new message dialog opens only when none is showing. A message that arrives
     * while one is showing, and any message without isDialog, is shown as a toast.
     */
    public void showMessage(String message, boolean isDialog) {
        if(isDialog){
            // The null check short-circuits, so isShowing is called only on an existing dialog.
            if (messageDialog == null ||
                    (messageDialog != null && !messageDialog.isShowing())){
                messageDialog = new CustomDialog(appContext, getString(R.string.app_name), message, "", Gravity.CENTER,
                        getString(android.R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                    }
                });
                messageDialog.show();
                return;
            }
        }
        showToast(message);
    }

    // 서버에 새 토큰 전송
    public void sendPushToken(String newToken) {
        // reg_time is recorded in seconds, which is the unit initDeviceIdentity compares against.
        Long reg_time = System.currentTimeMillis() / 1000;
        String oldToken = PrefUtil.getStringPref(appContext, "device_id", "");
        // The token is posted only when it differs from the stored device_id. app_uid is read
        // straight from ANDROID_ID and not from preferences.
        if (!oldToken.equals(newToken)) {
            StringRequest req = new StringRequest(Request.Method.POST, AppConfig.SERVER_BASE_URL + "/API6.1/push_token.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(logTag, "storeRegistrationId ssend token:" + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String responseCookies = response.headers.get("Set-Cookie");
                    ByappsUtils.savePreference(appContext, "cookie", responseCookies);
                    return super.parseNetworkResponse(response);
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    if (!ByappsUtils.getCookiePref(appContext, "cookie").equals("")) {
                        headers.put("Cookie", ByappsUtils.getCookiePref(appContext, "cookie"));
                    }
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("app_id", "YOUR_APP_ID");
                    params.put("app_uid", Settings.Secure.getString(getContentResolver(), "android_id"));
                    params.put("device_id", newToken);
                    params.put("byapps_core_ver", "6.2.1");
                    return params;
                }
            };
            ImageLoaders.getInstance(appContext).getRequestQueue().add(req);
        }
        // Written even when nothing was sent, so every new fetch restarts the 14-day clock in
        // initDeviceIdentity.
        PrefUtil.putStringPref(appContext, "device_id", newToken);
        PrefUtil.putLongPref(appContext, "reg_time", reg_time);
    }

    /**
     * Shows the in-layout consent overlay, styled with the push_agree_* settings. Cancel records a
     * refusal. Agree records consent if the "message" channel is enabled; if not, it opens the
     * notification settings through pushAgreeLauncher, which completes consent on return.
     */
    public void showPushAgreeView() {
        Log.d(logTag, logTag + " ::: push_type askPushAgree :::");
        try {
            this.popupBackground = findViewById(R.id.popupBg);
            this.popupAgreeView = findViewById(R.id.popupAgree);
            this.agreeImageView = findViewById(R.id.agreeImage);
            this.cancelButton = findViewById(R.id.cancelBtn);
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing today's date restarts the re-ask count in checkPushAgree from this
                    // refusal.
                    String modifyDate = ByappsUtils.getTodayDate();
                    PrefUtil.putStringPref(appContext, "pushAgreeCheckDate", modifyDate);
                    ByappsUtils.pushManager.setMessageAgree(false);
                    ByappsUtils.pushManager.sendPushAgreeOp("", "0");
                    popupBackground.setVisibility(View.GONE);
                    popupAgreeView.setVisibility(View.GONE);
                }
            });
            this.agreeButton = findViewById(R.id.agreeBtn);
            this.agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String modifyDate = ByappsUtils.getTodayDate();
                    Context context = appContext;
                    // If the channel is blocked at the system level, consent cannot take effect,
                    // so the user is sent to settings first.
                    if (ByappsUtils.pushManager.isChannelEnabled("message")) {
                        PrefUtil.putStringPref(context, "pushAgreeCheckDate", modifyDate);
                        ByappsUtils.pushManager.setMessageAgree(true);
                        ByappsUtils.pushManager.sendPushAgreeOp("", "1");
                        if (popupBackground != null && popupAgreeView != null) {
                            popupBackground.setVisibility(View.GONE);
                            popupAgreeView.setVisibility(View.GONE);
                        }
                    } else {
                        Intent intent;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                        } else {
                            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                        }
                        // pushAgreeLauncher's callback checks the channel again on return, records
                        // consent, and hides the overlay.
                        pushAgreeLauncher.launch(intent);
                    }
                }
            });
            popupBackground.setVisibility(View.VISIBLE);
            popupAgreeView.setVisibility(View.VISIBLE);
            // Only a NullPointerException is caught, for example when the layout lacks the overlay
            // views.
            Glide.with(appContext.getApplicationContext()).load(PrefUtil.getStringPref(appContext, "push_agree_img", "")).into(agreeImageView);
            cancelButton.setText(PrefUtil.getStringPref(appContext, "push_agree_no_text", ""));
            cancelButton.setBackgroundColor(Color.parseColor(PrefUtil.getStringPref(appContext, "push_agree_no_background", "")));
            cancelButton.setTextColor(Color.parseColor(PrefUtil.getStringPref(appContext, "push_agree_no_color", "")));
            agreeButton.setText(PrefUtil.getStringPref(appContext, "push_agree_yes_text", ""));
            agreeButton.setBackgroundColor(Color.parseColor(PrefUtil.getStringPref(appContext, "push_agree_yes_background", "")));
            agreeButton.setTextColor(Color.parseColor(PrefUtil.getStringPref(appContext, "push_agree_yes_color", "")));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the tab menu and the landing page redraw their badges. The sum of the four counters is
     * only logged here.
     */
    public void refreshBadges() {
        int total = PrefUtil.getIntPref(appContext, "badge_news", 0) + PrefUtil.getIntPref(appContext, "badge_push", 0) + PrefUtil.getIntPref(appContext, "badge_coupon", 0) + PrefUtil.getIntPref(appContext, "badge_push_app", 0);
        Log.d(logTag, "badgeRefresh: " + total);
        if (currentTab != null) {
            if(currentTab.webView != null) {
                if(currentTab.webView.tabMenu != null) {
                    currentTab.webView.tabMenu.updateBadges();
                }
            }
        }
        if (landingFragment != null) landingFragment.refreshBadges();
    }

    /**
     * super.onBackPressed is never called, so the default finish never runs, and every exit goes
     * through the two-press rule or handleBackPressExit. Any exception, such as a missing tab,
     * makes the press do nothing.
     */
    @Override
    public void onBackPressed() {
        try {
            // Page 0 with two pages loaded is the landing page. Its back presses go straight to
            // the exit rules, unless the page has marked the press as consumed.
            if (viewPager.getCurrentItem() == 0 && viewPager.getChildCount() == 2) { // 앱랜딩 페이지에서 종료처리
                if (!currentTab.webView.backPressConsumed) {
                    if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                        lastBackPressTime = System.currentTimeMillis();
                        showToast(getString(R.string.back_finish));
                    } else {
                        handleBackPressExit();
                    }
                } else {
                    currentTab.webView.backPressConsumed = false;
                }
            } else {
                // The web view's history is used first, as long as no popup window is open.
                if (!currentTab.webView.popupWindowOpen && currentTab.webView.canGoBack()) {
                    currentTab.webView.goBack();
                } else {
                    // An open popup window goes back in its own history, and it is closed once
                    // there is no history left.
                    if (currentTab.webView.popupWindowOpen) {
                        if (currentTab.webView.popupWebView != null) {
                            if (currentTab.webView.popupWebView.canGoBack()) {
                                currentTab.webView.popupWebView.goBack();
                            } else {
                                currentTab.webView.closePopupWindow();
                            }
                        }
                    } else {
                        if (currentTab.webView.canGoBack()) {
                            currentTab.webView.backPressConsumed = false;
                            currentTab.webView.goBack();
                        } else {
                            // With no history and the press not consumed by the page, the
                            // two-press exit rule applies.
                            if (!currentTab.webView.backPressConsumed && !currentTab.webView.canGoBack()) {
                                if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                                    lastBackPressTime = System.currentTimeMillis();
                                    showToast(getString(R.string.back_finish));
                                } else {
                                    handleBackPressExit();
                                }
                            } else {
                                // A press that the page has consumed is used up here by resetting
                                // the flag.
                                if (currentTab.webView.backPressConsumed) {
                                    currentTab.webView.backPressConsumed = false;
                                }
                                else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                            ByappsApplication.isRunning = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs for configuration changes that the activity handles itself; for other changes the
     * system recreates the activity. Sets the web view's height to the display height, records on
     * phones whether the screen is landscape, and relays out a visible tab menu after 400 ms. Any
     * failure is swallowed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            Display display;
            // The same resize runs for portrait and landscape. In each case the height is the
            // display height in the new orientation.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                Log.d(logTag, "세로모드" + height);
                ViewGroup.LayoutParams pm = null;
                try {
                    pm = currentTab.webView.getLayoutParams();
                    pm.height = height;
                    currentTab.webView.setLayoutParams(pm);
                } catch (Exception e) {
                }
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int height = size.y;
                Log.d(logTag, "가로모드" + height);
                ViewGroup.LayoutParams pm = null;
                try {
                    pm = currentTab.webView.getLayoutParams();
                    pm.height = height;
                    currentTab.webView.setLayoutParams(pm);
                } catch (Exception e) {
                }
            }
            // ROTATION_0 and ROTATION_180 count as portrait, and 90 and 270 as landscape. Tablets
            // are not tracked.
            if (!ByappsUtils.isTablet(appContext)) {
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                    currentTab.webView.isLandscape = false;
                } else {
                    currentTab.webView.isLandscape = true;
                }
            }
            //스크롤 여부에 따라 탭 설정
            if (currentTab.webView.tabHidden) {
                //숨김
            } else { //보임
                // The relayout is delayed by 400 ms and posted through the menu view, so it runs
                // on the UI thread after the new layout.
                if (bottomMenu == null)
                    bottomMenu = findViewById(R.id.bottomMenu);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomMenu.post(new Runnable() {
                            @Override
                            public void run() {
                                currentTab.webView.relayoutTabMenu();
                            }
                        });
                    }
                }, 400);
            }
        } catch (Exception e) {
        }
    }


    /**
     * The order matters. The locale is set before the layout is inflated. appContext is set before
     * anything that reads preferences through it. The pager view is found before setupPager. The
     * splash opens before the network work. All four result launchers are registered here because
     * registration must happen before the activity reaches STARTED.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        ByappsUtils.userInfo.init(this);
        String lang = PrefUtil.getStringPref(this, "set_lang", "");
        if (!lang.equals("")) {
            String[] strArray = lang.split("_");
            Locale locale = new Locale(strArray[0], strArray[1]);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        // Without rotation allowed, the activity is locked to portrait.
        if (!AppConfig.allowRotation)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The window resizes when the keyboard appears, so a focused input in the web view stays
        // visible.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        // Both statics must be set before ByappsUtils.init and any preference access through
        // appContext.
        appContext = this;
        currentActivity = this;
        ByappsUtils.init(this);
        CookieManager.getInstance().setAcceptCookie(true);
        // Connects to the install referrer service. The result arrives in
        // onInstallReferrerSetupFinished.
        installReferrerClient = InstallReferrerClient.newBuilder(this).build();
        installReferrerClient.startConnection(this);
        setContentView(R.layout.main_viewpager);
        viewPager = findViewById(R.id.vpPager);
        // With a cached response the pager is built at once from the cached landing setting. On a
        // first launch it is built when the init response arrives.
        if (!PrefUtil.getStringPref(appContext, "applogData", "").equals(""))
            setupPager(PrefUtil.getStringPref(appContext, "app_landing", "N"));
        if (AppConfig.checkRooting) this.checkRootedDevice();
        // These steps only start work: the splash, the token and uid fetches, the init report and
        // the script download each finish later on their own.
        this.openSplashActivity();
        this.initDeviceIdentity();
        this.sendInitData();
        this.downloadInjectScript();

        // The launchers that other classes launch as statics are assigned here, so they are usable
        // only after this activity's onCreate.
        this.registerPushAgreeLauncher();
        this.registerRetargetLauncher();
        this.registerWebResultLauncher();
        this.registerSettingsLauncher();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS exists from API 33. If it is denied, it is requested with code
            // 1013, and onRequestPermissionsResult reports the result.
            if (ContextCompat.checkSelfPermission(MainActivity.this, notificationPermissions[0]) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(MainActivity.this, notificationPermissions, NOTIFICATION_PERMISSION_REQUEST);
            } else {
                ToastUtil.showDebug(MainActivity.this,"notification 권한 신청 성공");
            }
        }
    }

    /**
     * Tears down the web tab: clears its cache and web data, stops loading, detaches its clients
     * and destroys it. It then unregisters rotation, resets the application's rotation and entry
     * code, and closes live shopping. Failures are printed, and super.onDestroy still runs
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestory");
        try {
            currentTab.webView.clearCache(true);
            currentTab.webView.clearWebData(null);
            currentTab.webView.stopLoading();
            currentTab.webView.setWebChromeClient(null);
            currentTab.webView.setWebViewClient(null);
            currentTab.webView.removeAllViews();
            currentTab.webView.destroy();
            currentTab.webView = null;
            currentTab = null;
            if (AppConfig.allowRotation) {
                getContentResolver().unregisterContentObserver(rotationObserver);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            ((ByappsApplication)getApplication()).rotation = 0;
            ((ByappsApplication)getApplication()).entryCode = "";
            if (ShoppingLive.instance != null) ((ShoppingLive) ShoppingLive.instance).closeLive();
            if (ShoppingLive2.instance != null) ((ShoppingLive2) ShoppingLive2.instance).closeLive();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(logTag, "ondestory - -end");
        super.onDestroy();
    }

    /**
     * Handles intents that reach the running activity, such as deep links and shortcuts.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(logTag, "onNewIntent");
        Log.d(logTag, "onNewIntent : " + intent.getAction());
        Log.d(logTag, "onNewIntent : " + intent.getCategories());
        if (intent != null) {
            try {
                // Relaunching from the launcher (ACTION_MAIN plus the LAUNCHER category) is
                // ignored, so reopening the app keeps the current page. Dynamic shortcuts send
                // ACTION_MAIN without that category, so they still reach handleDeeplink.
                if (!Intent.ACTION_MAIN.equals(intent.getAction()) || !intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    setIntent(intent);
                    ByappsUtils.handleDeeplink(intent, "");
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Pauses the web view and stops listening to the auto-rotate setting. Failures are swallowed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, "onPause: ");
        try {
            currentTab.webView.onPause();
            if (AppConfig.allowRotation) {
                getContentResolver().unregisterContentObserver(rotationObserver);
            }
            ByappsUtils.onActivityPause(this);
        } catch (Exception e) {
        }
    }

    /**
     * Lets onRequestPermissionsResult tell the notification request apart from requests made by
     * web pages.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST = 1013;

    private String[] notificationPermissions = {
            android.Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * Results for the notification request only show a debug toast. Every other request code is
     * passed to the web view.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        try {
            if (requestCode == NOTIFICATION_PERMISSION_REQUEST) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showDebug(MainActivity.this,"notification 권한 신청 성공");
                } else {
                    ToastUtil.showDebug(MainActivity.this,"notification 권한 신청 실패");
                }
            } else {
                currentTab.webView.handleRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing while startup is still running; onSettingsLoaded clears isRunning, and the work
     * below runs from the next resume on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, "onResume isRunning:" + ByappsApplication.isRunning);
        // The early return also skips re-registering the rotation observer and the pending web
        // action.
        if (ByappsApplication.isRunning) {
            return;
        }
        try {
            currentTab.webView.onResume();
            currentTab.tabMenu.refresh();
            if (AppConfig.allowRotation) {
                getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
            }
            // If the screen went back to portrait while the app was away, the stored landscape
            // flag is corrected and a tab relayout is scheduled.
            if (currentTab.webView.isLandscape) {
                if (!ByappsUtils.isTablet(appContext)) {
                    int rotation = getWindowManager().getDefaultDisplay().getRotation();
                    if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                        currentTab.webView.isLandscape = false;
                        currentTab.webView.tabRelayoutPending = true;
                    }
                }
            }
            // Clearing the flag first means the relayout is scheduled once, even if onResume runs
            // again within 400 ms.
            if (currentTab.webView.tabRelayoutPending) {
                currentTab.webView.tabRelayoutPending = false;
                if (bottomMenu == null) bottomMenu = currentTab.tabMenu;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            bottomMenu.post(new Runnable() {
                                @Override
                                public void run() {
                                    currentTab.webView.relayoutTabMenu();
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                }, 400);
            }
            // initState still holds "init" until the first settings load, so no badge refresh or
            // new report happens before that.
            if (!initState.equals("init")) refreshBadges();
            // initState holds the date of the last settings load. Resuming on a later day sends a
            // new report.
            if (!initState.equals("init") && !initState.equals(ByappsUtils.getTodayDate())) sendInitData();
                // The action is consumed once and then cleared.
                if (!pendingWebAction.equals("")) {
                    if (pendingWebAction.equals("reload")){
                        currentTab.webView.reload();
                    }
                    else{
                        ByappsUtils.handleWebAction(pendingWebAction);
                    }
                    pendingWebAction = "";
                }

            // ByappsUtils.shouldRefreshOnResume decides whether the tab reloads after the app
            // returns.
            if (ByappsUtils.shouldRefreshOnResume(this)) {
                Log.d(logTag, "webView is refresh. ");
                currentTab.webView.reload();
            }
        } catch (Exception e) {
            Log.d(logTag, "onresume error:" + e.getMessage());
        }
        Log.d(logTag, "-----------------------");
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d(logTag, "onUserLeaveHint:" + ((ByappsApplication) getApplication()).getAppState());
        super.onUserLeaveHint();
        // When the user leaves via Home, rotation tracking stops and the screen is locked to
        // portrait.
        if (AppConfig.allowRotation) {
            getContentResolver().unregisterContentObserver(rotationObserver);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Passes the callback straight to the superclass.
     */
    @Override
    public void registerActivityLifecycleCallbacks(@NonNull Application.ActivityLifecycleCallbacks callback) {
        super.registerActivityLifecycleCallbacks(callback);
    }

    /**
     * Fetches the script to inject from the server and stores it as inject_js_set. 500 ms later it
     * tells the web view whether the installed app version is up to date. Errors and empty
     * responses leave the earlier stored script in place.
     */
    public void downloadInjectScript() {
        String appUid = PrefUtil.getStringPref(appContext, "app_uid", "");
        String lang = ByappsUtils.getLanguageCode(appContext);
        String version_name = ByappsUtils.getAppVersionName(appContext);

        Log.d(logTag, "download_inject_script:" + AppConfig.SERVER_BASE_URL + AppConfig.injectScriptPath);

        // The request is a form POST carrying the app and device details. host_name is whatever
        // the server stored, with a built-in default before the first load.
        StringRequest req = new StringRequest(Request.Method.POST, AppConfig.SERVER_BASE_URL + AppConfig.injectScriptPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body does not overwrite the stored script.
                if (!response.equals("")) {
                    PrefUtil.putStringPref(appContext, "inject_js_set", response);
                    ToastUtil.showDebug(MainActivity.appContext,"inject_js_set download success");
                    // The check is delayed and posted through the web view, and wrapped in
                    // try/catch, because the tab may not exist yet this early in startup.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                currentTab.webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (ByappsUtils.isAppVersionUpToDate(MainActivity.this)) {
                                                Log.d(logTag, "download_inject_script(지금 최신 버전입니다) :" + AppConfig.SERVER_BASE_URL + AppConfig.injectScriptPath);
                                                currentTab.webView.injectScriptLatest = true;
                                                ToastUtil.showDebug(MainActivity.appContext,"지금 최신 버전입니다.");
                                            } else {
                                                Log.d(logTag, "download_inject_script(지금 최신 버전 아닙니다) :" + AppConfig.SERVER_BASE_URL + AppConfig.injectScriptPath);
                                                currentTab.webView.injectScriptLatest = false;
                                                ToastUtil.showDebug(MainActivity.appContext,"지금 최신 버전 아닙니다!");
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }, 500);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseCookies = response.headers.get("Set-Cookie");
                ByappsUtils.savePreference(appContext, "cookie", responseCookies);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                if (!ByappsUtils.getCookiePref(appContext, "cookie").equals("")) {
                    headers.put("Cookie", ByappsUtils.getCookiePref(appContext, "cookie"));
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", "YOUR_APP_ID");
                params.put("app_uid", appUid);
                params.put("app_os", "android");
                params.put("app_lang", lang);
                params.put("byapps_ver", "6.2");
                params.put("app_ver", version_name);
                params.put("byapps_core_ver", "6.2.1");
                params.put("host_name", PrefUtil.getStringPref(appContext, "host_name", "cafe24"));
                return params;
            }
        };
        ImageLoaders.getInstance(appContext).getRequestQueue().add(req);
    }

    /**
     * Same as handleSchemeUrl with no custom user agent.
     */
    public void openUrl(String url) {
        handleSchemeUrl(url, null);
    }

    public void handleSchemeUrl(String url, String customUa){
        try {
            String gUrl = "";
            if (url.startsWith("byapps://")) {
                if (url.startsWith("byapps://js_")) {
                    String jsCode = url.replaceFirst("byapps://js_", "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentTab.webView.evaluateJavascript(jsCode, null);
                        }
                    });
                } else {
                    // Clears the tab's cache and web data, then confirms with a toast.
                    if (url.equals("byapps://clearCache")) {
                        currentTab.webView.clearCache(true);
                        currentTab.webView.clearWebData(null);
                        showToast(getString(R.string.clear_cache));
                    } else if (url.equals("byapps://deBug")) {
                        // Debugging is turned on only while the tab shows a page that
                        // ByappsUtils.isShopPage accepts.
                        if (ByappsUtils.isShopPage(appContext, currentTab.webView.getUrl())) {
                            WebView.setWebContentsDebuggingEnabled(true);
                            showToast("Debugging Enabled");
                        }
                    } else if (url.equals("byapps://showSettings")) {
                        currentTab.webView.showSettings();
                    } else {
                        if (!TextUtils.isEmpty("https://m.shop.example")) {
                            gUrl = url.replaceFirst("byapps://", "https://");
                        } else {
                            gUrl = url.replaceFirst("byapps://", "http://");
                        }
                        // The rewritten URL is opened with an empty user agent string, without
                        // customUa.
                        ByappsUtils.openUrl(gUrl, "", true);
                    }
                }
            } else {
                ByappsUtils.openUrl(url, customUa, true);
            }
        }
        catch (Exception e){

        }
    }
}
