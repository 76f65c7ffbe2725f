/*
 * Static helpers shared across the app. ByappsApplication fills the four manager fields at start,
 * and MainActivity.appContext is read to reach the main web tab. URL-opening, deeplink and
 * web-action calls all end in that tab on its UI thread. Network requests go to the request queue
 * of ImageLoaders, each tagged with the caller's tag. Settings such as screen size, leave time,
 * update version, home URL and language live in preferences through PrefUtil.
 */
package com.sybetia.byapps;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's helper: server requests, prefs, dates, colours, locale, and the app's single
 * LoginManager, FunPushManager, RetargetPush and ActivityRegistry (set up by ByappsApplication).
 */
public class ByappsUtils {
    private static final String TAG = "*>ByappsUtils";

    /**
     * These four are set in ByappsApplication.onCreate and are null until it runs.
     */
    public static LoginManager userInfo;
    public static FunPushManager pushManager;
    public static RetargetPush retargetPush;
    public static ActivityRegistry activityRegistry;
    // Deep link of the last retarget notification.
    public static String retargetMsgIdx = "";
    public static String retargetMsgUrl = "";

    // ---- start-up

    // Stores the screen size the init request reports and whether this is a tablet.
    public static void init(Activity activity) {
        // Stored as strings, in pixels of the current orientation.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        PrefUtil.putStringPref(activity, "width", String.valueOf(dm.widthPixels));
        PrefUtil.putStringPref(activity, "height", String.valueOf(dm.heightPixels));
        // Overwrites AppConfig's default of false on every call.
        AppConfig.isTablet = isTablet(activity);
    }

    public static void onActivityPause(Activity activity) {
        // Stored in seconds, not milliseconds, to match shouldRefreshOnResume.
        PrefUtil.putLongPref(activity, "leaveTime", System.currentTimeMillis() / 1000);
    }

    // Reload the page when the app comes back after an hour or more away.
    public static boolean shouldRefreshOnResume(Activity activity) {
        long leaveTime = PrefUtil.getLongPref(activity, "leaveTime", 0L);
        // A leaveTime of 0 means the app was never paused, so there is no refresh. For example,
        // leaving at 1000 and returning at 4600 is 3600 s, which refreshes.
        return leaveTime > 0 && System.currentTimeMillis() / 1000 - leaveTime >= 3600;
    }

    public static boolean isAppVersionUpToDate(Activity activity) {
        String latest = PrefUtil.getStringPref(activity, "updatever", "");
        // With no stored updatever the app counts as up to date. Otherwise it is up to date unless
        // the stored version is greater. For example, installed 2.3 against updatever 2.10 is out
        // of date.
        return latest.equals("") || !isSecondGreater(getAppVersionName(activity), latest);
    }

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A failed lookup or a missing versionName yields "", which isSecondGreater reads as
            // version 0.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    // ---- main web tab

    private static MainActivity mainActivity() {
        // Null unless the stored context is a MainActivity, so callers skip the tab when it is
        // absent.
        return MainActivity.appContext instanceof MainActivity ? (MainActivity) MainActivity.appContext : null;
    }

    // Loads url in the main web tab; isForceMain also turns the pager to that tab.
    // The second argument (user agent or point URL, depending on the caller) is only logged.
    public static void openUrl(final String url, String extra, final boolean isForceMain) {
        Log.d(TAG, "openUrl:" + url + " / " + extra);
        final MainActivity main = mainActivity();
        // Nothing is queued when the main activity is missing or url is empty.
        if (main == null || TextUtils.isEmpty(url)) return;
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isForceMain && main.viewPager != null && main.viewPager.getAdapter() != null) {
                    // Turns to the last page of the pager.
                    main.viewPager.setCurrentItem(main.viewPager.getAdapter().getCount() - 1);
                }
                // Whether a tab with a web view exists is checked when the runnable runs, not when
                // it was posted.
                if (main.currentTab != null && main.currentTab.webView != null) {
                    main.currentTab.webView.loadUrl(url);
                }
            }
        });
    }

    // The intent's "openurl" extra, or else url, goes into the main web tab; an openurl that is a
    // server page of MainActivity.openPopup goes there instead, and url to the main tab. A
    // notification's or push popup's tap (pushCheckIdx, to click_url or else AppConfig.PUSH_CLICK_URL)
    // is counted; a naverlive push opens the shopping-live screen.
    public static void handleDeeplink(Intent intent, String url) {
        String idx = intent == null ? null : intent.getStringExtra("pushCheckIdx");
        String clickUrl = intent == null ? null : intent.getStringExtra("click_url");
        // A tap is counted only when pushCheckIdx is present. An empty click_url falls back to
        // AppConfig.PUSH_CLICK_URL.
        if (TextUtils.isEmpty(clickUrl)) clickUrl = AppConfig.PUSH_CLICK_URL;
        if (!TextUtils.isEmpty(idx)) {
            pushManager.sendPushStatData(idx, "click", clickUrl);
        }
        // The live screen opens in addition to the URL handling below, not instead of it.
        if (intent != null && "naverlive".equals(intent.getStringExtra("openType")) && mainActivity() != null) {
            mainActivity().openLiveActivity();
        }
        String target = intent == null ? null : intent.getStringExtra("openurl");
        // openServerPage is tried only for a non-empty openurl. When it returns true, or openurl
        // is empty, url is loaded instead. An openurl it refuses goes to the main tab itself.
        if (TextUtils.isEmpty(target) || (mainActivity() != null && mainActivity().openServerPage(target, true))) target = url;
        // Always turns the pager to the main tab.
        if (!TextUtils.isEmpty(target)) openUrl(target, "", true);
    }

    // A URL is opened in the main web tab; anything else runs there as script.
    public static void handleWebAction(final String action) {
        final MainActivity main = mainActivity();
        // action must be non-null. startsWith matches "https" too.
        if (action.startsWith("http")) {
            openUrl(action, "", false);
        } else if (main != null && main.currentTab != null && main.currentTab.webView != null) {
            // The script's result is discarded, and nothing runs without a tab that has a web
            // view.
            main.currentTab.webView.evaluateJavascript(action, null);
        }
    }

    // ---- requests

    public static void postRequest(String tag, Context context, String url, Map<String, String> params, final ValueCallback<String> callback) {
        // With no error callback, failures show only as an empty body string.
        postRequestWithError(tag, context, url, params, callback, null);
    }

    // Form POST; the body goes to onResponse, "" to it as well on failure.
    public static void postRequestWithError(String tag, Context context, String url, Map<String, String> params,
                                            ValueCallback<String> onResponse, ValueCallback<VolleyError> onError) {
        // POST with no extra headers, an empty user agent and caching off.
        sendVolleyRequest(tag, context, Request.Method.POST, url, params, null, "", false, onResponse, onError);
    }

    public static void sendVolleyRequest(final String tag, Context context, int method, String url,
                                         final Map<String, String> params, final Map<String, String> headers,
                                         final String userAgent, boolean shouldCache,
                                         final ValueCallback<String> onResponse, final ValueCallback<VolleyError> onError) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (onResponse != null) onResponse.onReceiveValue(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(tag, "request error:" + error);
                if (onError != null) onError.onReceiveValue(error);
                // onResponse still gets "" after onError, so through onResponse alone an empty
                // body and a failure look the same.
                if (onResponse != null) onResponse.onReceiveValue("");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Copies headers, so adding User-Agent never changes the caller's map.
                Map<String, String> h = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
                // An empty userAgent adds no User-Agent header here.
                if (!TextUtils.isEmpty(userAgent)) h.put("User-Agent", userAgent);
                return h;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These form parameters become the POST body; null means no body.
                return params;
            }
        };
        // Caching follows shouldCache, which postRequestWithError always passes as false.
        request.setShouldCache(shouldCache);
        request.setTag(tag);
        // All requests share the ImageLoaders singleton's queue. The tag lets a caller cancel them
        // together with RequestQueue.cancelAll(tag).
        ImageLoaders.getInstance(context).getRequestQueue().add(request);
    }

    public static void requestImage(Context context, String tag, String url, Response.Listener<Bitmap> listener,
                                    int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config config,
                                    Response.ErrorListener errorListener) {
        // An empty url fails at once on the caller's thread without reaching the queue, so
        // errorListener must not be null.
        if (TextUtils.isEmpty(url)) {
            errorListener.onErrorResponse(new VolleyError("no image url"));
            return;
        }
        // In Volley's ImageRequest, a maxWidth and maxHeight of 0 mean the image is decoded at
        // full size.
        ImageRequest request = new ImageRequest(url, listener, maxWidth, maxHeight, scaleType, config, errorListener);
        request.setTag(tag);
        ImageLoaders.getInstance(context).getRequestQueue().add(request);
    }

    public static void logResponse(String tag, String response) {
        Log.d(tag, "response:" + response);
    }

    // ---- cookie prefs

    public static void savePreference(Context context, String key, String value) {
        // A null value leaves any stored value in place.
        if (value != null) PrefUtil.putStringPref(context, key, value);
    }

    public static String getCookiePref(Context context, String key) {
        // Missing keys read as "".
        return PrefUtil.getStringPref(context, key, "");
    }

    // ---- dates and times

    public static String getTodayDate() {
        // Eight digits: year, month, then day, in the default time zone.
        return formatCurrentDate("yyyyMMdd");
    }

    public static String formatCurrentDate(String pattern) {
        // A new formatter is made per call because SimpleDateFormat instances are not thread-safe.
        // This keeps the method usable from any thread.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static long daysSinceDate(String yyyyMMdd) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // Both dates parse to local midnight. An unparsable date returns 0.
            long then = f.parse(yyyyMMdd).getTime();
            long today = f.parse(getTodayDate()).getTime();
            // Rounding absorbs daylight-saving days, where 23 or 25 hours become 1 day. Past dates
            // give positive counts and future ones negative.
            return Math.round((today - then) / 86400000.0);
        } catch (ParseException e) {
            return 0;
        }
    }

    public static int getTimeStampInt() {
        // Seconds since the epoch, truncated to int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String getCurrentTimeLabel() {
        // A locale-dependent AM/PM marker followed by 12-hour time, for example "PM 3:07" in
        // English.
        return new SimpleDateFormat("a h:mm", Locale.getDefault()).format(new Date());
    }

    // Cookie "expires" date, seconds from now.
    public static String formatCookieDate(int seconds) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        // seconds * 1000L multiplies in long, so large values do not overflow int. Locale.US keeps
        // English day and month names, for example 3600 gives one hour ahead.
        return f.format(new Date(System.currentTimeMillis() + seconds * 1000L));
    }

    // "HH:mm" between start and end, both inclusive, wrapping past midnight. "" is now.
    public static boolean isTimeBetween(String start, String end, String time) {
        // The current time uses the default time zone.
        if (TextUtils.isEmpty(time)) time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        int s = minutes(start), e = minutes(end), t = minutes(time);
        // When start is later than end, the range wraps past midnight. For example, start 22:00
        // (1320) and end 06:00 (360): 23:30 (1410) is at or after start, so true, while 12:00
        // (720) is false.
        if (s <= e) return t >= s && t <= e;
        return t >= s || t <= e;
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        // A part that fails to parse counts as 0. A bare hour like "9" gives 540, and parts after
        // the minutes are ignored.
        return parseIntSafe(p[0]) * 60 + (p.length > 1 ? parseIntSafe(p[1]) : 0);
    }

    // ---- numbers and versions

    public static int parseIntSafe(String s) {
        try {
            // Any failure, including null input, returns 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // True when b is greater than a, compared part by part ("1.10" > "1.9").
    public static boolean isSecondGreater(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Missing parts count as 0, so "1.0" equals "1", and non-numeric parts also count as
            // 0. For example, "1.9" against "1.10" ties on 1, then 10 > 9 returns true.
            long x = i < pa.length ? parseLongSafe(pa[i]) : 0;
            long y = i < pb.length ? parseLongSafe(pb[i]) : 0;
            if (x != y) return y > x;
        }
        // Equal versions return false.
        return false;
    }

    private static long parseLongSafe(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- AES with the server key (pref secret_key)

    private static Cipher aes(int mode, String key) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        // The key's UTF-8 bytes are cut or zero-padded to 32, which gives AES-256.
        byte[] k = Arrays.copyOf(key.getBytes("UTF-8"), 32);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is the first 16 key bytes, so it is the same for every message under one key.
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(Arrays.copyOf(k, 16)));
        return cipher;
    }

    public static String encryptAes(String plain, String key) {
        try {
            // Any failure is logged and returns "" instead of throwing. The output is Base64
            // without line breaks.
            return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.d(TAG, "encryptAes:" + e);
            return "";
        }
    }

    public static String decryptAes(String encrypted, String key) throws UnsupportedEncodingException, BadPaddingException,
            NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchPaddingException,
            IllegalBlockSizeException {
        // Empty input returns "" without touching the cipher.
        if (TextUtils.isEmpty(encrypted)) return "";
        // Unlike encryptAes, a wrong key or corrupted data throws to the caller, usually as
        // BadPaddingException.
        byte[] plain = aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
        return new String(plain, "UTF-8");
    }

    // ---- URLs

    public static String getBaseUrl(Context context) {
        // "" when no home URL is stored.
        return PrefUtil.getStringPref(context, "homeurl", "");
    }

    public static String getDomainFromUrl(String url) {
        String host = Uri.parse(url).getHost();
        // A relative or malformed URL has no host and gives "".
        return host == null ? "" : host;
    }

    /** Whether the page is on the shop's own host, the only origin that may turn on remote debugging. */
    public static boolean isShopPage(Context context, String url) {
        String host = getDomainFromUrl(url == null ? "" : url);
        // An empty host never matches, so with no homeurl stored every URL is false. The
        // comparison is exact, so a subdomain does not match.
        return !host.equals("") && host.equals(getDomainFromUrl(getBaseUrl(context)));
    }

    public static String getQueryParam(String url, String key) {
        try {
            // getQueryParameter throws on opaque URIs such as mailto:. That case and a missing key
            // both give "".
            String value = Uri.parse(url).getQueryParameter(key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    public static Spanned htmlToSpanned(String html) {
        // Legacy mode separates block elements with two newlines. This overload needs API 24.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    // ---- colours and sizes

    public static boolean isHexColor(String color) {
        // Accepts only #RRGGBB or #AARRGGBB; short forms like #fff and colour names are rejected.
        return color != null && color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }

    // A colour that is not one counts as light.
    public static boolean isColorDark(String color) {
        if (!isHexColor(color)) return false;
        int c = Color.parseColor(color);
        // Weighted brightness from 0 to 1, with alpha ignored. For example, #808080 gives 128/255
        // = 0.502, which is not dark.
        double luminance = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;
        return luminance < 0.5;
    }

    public static int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel. For example, 10dp at density 2.625 is 26.25, which becomes
        // 26.
        return Math.round(dpToPx(context, (float) dp));
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isTablet(Context context) {
        // Large and xlarge screen layouts count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // An existing bitmap is returned directly; no new one is drawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable without an intrinsic size (-1, as with a colour) still gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // ---- locale (pref set_lang holds "ll_CC")

    public static String getLanguageTag(Context context) {
        String lang = PrefUtil.getStringPref(context, "set_lang", "");
        // A stored choice wins over the system locale.
        if (!lang.equals("")) return lang;
        Locale l = Locale.getDefault();
        // The country may be empty, which gives a tag such as "en_".
        return l.getLanguage() + "_" + l.getCountry();
    }

    // "ko", "en", "ja", "zh", "vi"; Taiwan Chinese is "tw".
    public static String getLanguageCode(Context context) {
        String tag = getLanguageTag(context);
        // Only zh_TW is special. Other Chinese tags give "zh", and a system tag such as "pt_BR"
        // gives "pt", a code setAppLanguage does not offer.
        if (tag.equals("zh_TW")) return "tw";
        return tag.split("_")[0];
    }

    public static void setAppLanguage(Context context, String code) {
        String tag;
        // Any code other than these five maps to en_US.
        switch (code) {
            case "ko": tag = "ko_KR"; break;
            case "ja": tag = "ja_JP"; break;
            case "zh": tag = "zh_CN"; break;
            case "tw": tag = "zh_TW"; break;
            case "vi": tag = "vi_VN"; break;
            default: tag = "en_US";
        }
        // The choice is saved first, then applied at once to this context's resources.
        PrefUtil.putStringPref(context, "set_lang", tag);
        applyLocale(context, tag);
    }

    public static void applyLocaleFromPrefs(Activity activity) {
        String tag = PrefUtil.getStringPref(activity, "set_lang", "");
        // A tag without "_", as when nothing is stored, leaves the locale alone.
        if (tag.contains("_")) applyLocale(activity, tag);
    }

    private static void applyLocale(Context context, String tag) {
        String[] p = tag.split("_");
        Locale locale = new Locale(p[0], p.length > 1 ? p[1] : "");
        // Sets the process default locale. The next lines rewrite this context's resources
        // configuration, so strings loaded from it afterwards use the new language.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    // ---- orientation

    // Portrait unless rotation is allowed and the system's auto-rotate is on.
    public static void applyOrientation(Activity activity) {
        // Reads 0, which means off, when the setting is missing.
        boolean autoRotate = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        // UNSPECIFIED lets the system choose the orientation.
        activity.setRequestedOrientation(AppConfig.allowRotation && autoRotate
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // ---- notifications

    // Shows a push from the extras NotiReceiver's alarms carry (or from data when given).
    public static void showPushNotificationDefault(Context context, Bundle data, Intent intent, Bitmap bitmap) {
        // Explicit data wins over the intent's extras, and intent must not be null when data is.
        // With neither, an empty bundle makes every field fall back to "" or 0.
        Bundle b = data != null ? data : intent.getExtras();
        if (b == null) b = new Bundle();
        // A reminder_tag cancels that earlier notification before the new one is shown.
        if (b.containsKey("reminder_tag")) pushManager.cancelNotification(b.getInt("reminder_tag"));
        pushManager.sendNotification(context, b.getString("msg_type", ""), b.getString("title", ""),
                b.getString("notice_title", ""), b.getString("msg", ""), b.getString("popup", ""),
                b.getString("image_url", ""), b.getString("short_cut", ""), b.getString("text_color", ""),
                b.getString("msg_idx", ""), b.getInt("set_time_count", 0), bitmap, b.getString("click_url", ""));
    }

    // Samsung-style launcher badge.
    public static void updateBadgeCount(Context context, int count) {
        // The broadcast names this package and MainActivity as the badged launcher entry. Only
        // launchers that listen for this action act on it.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", MainActivity.class.getName());
        context.sendBroadcast(intent);
    }

    public static boolean canScheduleExactAlarm(Context context) {
        // Before Android 12 exact alarms need no special permission, so the answer is true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A missing AlarmManager counts as not allowed.
        return am != null && am.canScheduleExactAlarms();
    }
}
