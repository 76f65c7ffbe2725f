/*
 * Keeps the member's login state in a JSON object saved to preferences, and drives logins in the
 * current web view by injecting JavaScript. setInfo and getInfo hide the AES encryption of the
 * password, and each setInfo saves the whole object. A login runs from idLogin or autoLogin
 * through requestLoginAuth, which posts the credentials to the auth URL and passes the encrypted
 * reply to the page's loginAct function. The page reports back through handleLoginResult or
 * handleLoginState, which update the flags, retry auto login while fewer than three attempts were
 * made, or clear the stored info. sendLogin fetches the point balance and logout URL, and
 * dailyCheck repeats it once per calendar day.
 */
package com.sybetia.byapps;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.android.volley.Request;

import org.json.JSONObject;
import org.json.JSONArray;
import org.json.JSONException;

public class LoginManager {
    private static final int LOGIN_REQUEST_CODE = 2002;
    private Context context;
    private MainActivity activity;
    public MainActivity mainActivity;
    private String logTag = "*>FunLogin";
    /**
     * Date of the last daily check, compared with today's date in dailyCheck. It defaults to
     * today, so a first run with no stored day does not trigger sendLogin.
     */
    private String checkDay;
    private int pointLimit = 20;
    private String hostName = "";
    private String hostId = "";
    /**
     * Holds the keys read by getInfo: ID, PW (encrypted), YN, IS, TY, NM and sometimes PY. logout
     * and clearLoginInfo replace it with an empty object, after which only YN and IS are written
     * back.
     */
    private JSONObject loginInfo;
    private String shopNumber = "1";
    /**
     * Attempts since the last success. handleLoginResult and handleLoginState reset it to 0 and
     * retry auto login only while it is below 3.
     */
    private int loginCount = 0;
    private int appPoint = 0;
    private String logoutUrl = "";
    /**
     * Set by idLogin and answered by the next handleLoginResult, then cleared. While it is set, a
     * failed result goes to it instead of starting an auto-login retry.
     */
    private ValueCallback pendingCallback;

    /**
     * context must be set first because every preference read goes through it. loadLoginInfo must
     * run before the log line that prints loginInfo.
     */
    public LoginManager(Context context) {
        this.context = context;
        hostName = PrefUtil.getStringPref(context, "host_name", "cafe24");
        hostId = PrefUtil.getStringPref(this.context, "host_id", "");
        loadLoginInfo();
        Log.d(logTag, loginInfo.toString());
        Log.d(logTag, "logout_url:" + logoutUrl);
    }

    private void release() {
    }

    /**
     * Stores the whole object as one string under loginInfo, which loadLoginInfo parses at the
     * next start.
     */
    private void saveLoginInfo() {
        Log.d(logTag, "saveLoginInfo:" + loginInfo.toString());
        PrefUtil.putStringPref(this.context, "loginInfo", loginInfo.toString());
    }

    /**
     * Does nothing unless both ID and the decrypted PW are non-empty and the host name equals its
     * default value from the constructor, so in those cases the callback is never called.
     * Otherwise the credentials are posted as a JSON auth_string with auth_mode encrypt. The reply
     * is embedded as encrypted_str in a payload that also carries the app, device, shop and push
     * fields.
     */
    private void requestLoginAuth(final ValueCallback<String> callback) {
        if (!getInfo("ID").equals("") && !getInfo("PW").equals("")) {
            if (hostName.equals("cafe24")) {
                // JSONObject.quote escapes the ID and password, so a quote in them keeps the
                // hand-built JSON valid; for example an ID of a"b is written as "a\"b".
                String authString = "{\"" + "adminLoginForm::member_id" + "\":" + JSONObject.quote(getInfo("ID")) + ",\"" + "adminLoginForm::member_passwd" + "\":" + JSONObject.quote(getInfo("PW")) + ",\"" + "adminLoginForm::check_save_id" + "\":\"" + "" + "\"}";
                Log.d(logTag, "fffffffff");
                HashMap<String, String> authParams = new HashMap<String, String>();
                authParams.put("auth_string", authString);
                authParams.put("auth_mode", "encrypt");
                Map<String, String> hdrs = new HashMap<>();
                String ua = "";
                hdrs.put("User-Agent", ua + " from@APP_ECFRONT_ANDROID");
                ByappsUtils.sendVolleyRequest(logTag, context, Request.Method.POST, AppConfig.AUTH_URL, authParams, null, "from@APP_ECFRONT_ANDROID", false, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        JSONObject resJson = new JSONObject();
                        try {
                            resJson.put("encrypted_str", value);
                            resJson.put("app_id", hostId);
                            resJson.put("os_type", "android");
                            resJson.put("token", "");
                            resJson.put("udid", PrefUtil.getStringPref(context, "app_uid", ""));
                            resJson.put("shop_no", getShopNumber());
                            resJson.put("push_flag", "T");
                            resJson.put("push_auto_flag", "T");
                            resJson.put("push_auto_promotion_flag", "T");
                            resJson.put("auto_login_flag", "T");
                            resJson.put("request_mode", "applogin");
                            resJson.put("benefit_mileage", "plusapp_push_on,plusapp_install");
                            resJson.put("app_user_agent", "Dalvik/2.1.0 (Linux; U; Android 7.1.2; PIXEL 2 XL Build/NOF26V) from@APP_ECFRONT_ANDROID");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Handler() binds to the looper of the thread running this response
                        // callback. The 1 ms post delivers the payload on a later turn of that
                        // looper instead of inside the network callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.onReceiveValue(resJson.toString());
                            }
                        }, 1);
                    }
                }, null);
            }

        }
    }

    /**
     * Restores the points, logout URL, shop number and check day, then the login JSON. With no
     * saved JSON it starts from a template where YN and IS are N and the other fields are empty.
     */
    private void loadLoginInfo() {
        appPoint = PrefUtil.getIntPref(this.context, "apppoint", 0);
        logoutUrl = PrefUtil.getStringPref(this.context, "logout_url", "");
        shopNumber = PrefUtil.getStringPref(this.context, "shop_number", "1");
        checkDay = PrefUtil.getStringPref(this.context, "login_checkday", ByappsUtils.getTodayDate());
        String li = "";
        String liPref = PrefUtil.getStringPref(this.context, "loginInfo", "");
        if (liPref.equals("")) {
            li = "{\"YN\":\"N\",\"IS\":\"N\",\"TY\":\"\",\"ID\":\"\",\"PW\":\"\",\"NM\":\"\"}";
        } else {
            li = liPref;
        }

        try {
            loginInfo = new JSONObject(li);
            // IS is forced to N on every load, so isLoggedIn stays false after a restart until the
            // page reports a login through handleLoginState or handleLoginResult.
            loginInfo.put("IS", "N");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String byappsID = PrefUtil.getStringPref(this.context, "byappsID", "");
        String shopKey = PrefUtil.getStringPref(this.context, "shop_key", "");

        // When both the byappsID and shop_key preferences are set, they replace the stored ID and
        // PW. The PW goes through setInfo, so shop_key is encrypted, and each of the three calls
        // saves the object.
        if (!byappsID.equals("") && !shopKey.equals("")) {
            setInfo("ID", byappsID);
            setInfo("PW", shopKey);
            setInfo("PY", "ID");
        }
        Log.d(logTag, "readLoginInfo:" + loginInfo.toString() + "/shopnumber:" + getShopNumber());
    }

    /**
     * Escapes a value for the single-quoted JavaScript string literals built by the callers. It
     * covers backslash, both quote kinds, CR, LF and the two line-separator characters, which end
     * a line in JavaScript; for example it's becomes it\'s. Backslash must be escaped too, or an
     * existing one would swallow an added escape.
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Uses the shared mainActivity reference, not the activity field, and runs on the UI thread
     * because WebView methods must be called there. The script's result is ignored.
     */
    private void injectScript(final String script) {
        ByappsUtils.userInfo.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "byapps_inject_js:" + script);
                ByappsUtils.userInfo.mainActivity.currentTab.webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * Posts the member ID and the shop number, sent as mem_type, to the login API. If the first
     * result item has code 1, it stores app_point and logout_url and shows msg split on <!>, so
     * a<!>b gives two toasts. Any other code sets the points to 0. An empty reply, or an object
     * with no keys, leaves the stored values unchanged.
     */
    protected void sendLogin() {
        Log.d(logTag, "sendLogin");
        try {
            HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("app_id", "sybetia");
            dataMap.put("app_uid", PrefUtil.getStringPref(this.context, "app_uid", ""));
            dataMap.put("app_os", "android");
            dataMap.put("app_lang", ByappsUtils.getLanguageCode(this.context));
            dataMap.put("byapps_ver", "6.2");
            // If loginInfo has no ID, getString throws, and the outer catch skips the request
            // entirely.
            dataMap.put("mem_id", loginInfo.getString("ID"));
            dataMap.put("mem_type", getShopNumber());
            ByappsUtils.postRequest(logTag, this.context, AppConfig.SERVER_BASE_URL + "/API6.1/login.php", dataMap, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String response) {
                    Log.d(logTag, "sendLogin-response:" + response);
                    if (!response.equals("")) {
                        try {

                            JSONObject responseJson = new JSONObject(response);

                            if (responseJson.length() != 0) {
                                JSONArray dataArray = responseJson.getJSONArray("result");

                                JSONObject dataObject = dataArray.getJSONObject(0);
                                Log.d(logTag, dataObject.toString());

                                if (dataObject.has("code") && dataObject.getString("code").equals("1")) {
                                    setAppPoint(ByappsUtils.parseIntSafe(dataObject.getString("app_point")));
                                    setLogoutUrl(dataObject.getString("logout_url"));

                                    if (!dataObject.getString("msg").equals("")) {
                                        if (dataObject.has("msg_pop")) {
                                            if (dataObject.getString("msg_pop").equals("1")) {
                                            }
                                        }
                                        Log.d(logTag, "msg:" + dataObject.getString("msg"));
                                        for (String msg : dataObject.getString("msg").split("<!>")) {
                                            if (!TextUtils.isEmpty(msg)) {
                                                ToastUtil.show(context, msg);
                                            }
                                        }
                                    }
                                } else {
                                    setAppPoint(0);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A PW value is AES-encrypted with the secret_key preference before it is stored; every other
     * key is stored as given. Every call rewrites the whole object to preferences, so setting
     * several keys saves several times.
     */
    public void setInfo(String key, String value) {
        try {
            if (key.equals("PW")) {
                String secretKey = PrefUtil.getStringPref(this.context, "secret_key", "");
                Log.d(logTag, "setinfo:1");
                String securedStr = ByappsUtils.encryptAes(value, secretKey);
                Log.d(logTag, "setinfo:2");
                loginInfo.put(key, securedStr);
            } else {
                loginInfo.put(key, value);
            }
            saveLoginInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept both in memory and in preferences. logout appends it to the scheme and host of the
     * current page.
     */
    public void setLogoutUrl(String logoutUrlStr) {
        this.logoutUrl = logoutUrlStr;
        PrefUtil.putStringPref(this.context, "logout_url", logoutUrlStr);
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
        this.mainActivity = activity;
    }

    public void init(MainActivity activity) {
        setActivity(activity);
    }

    /**
     * Refreshing only runs the daily check.
     */
    public void refresh() {
        dailyCheck();
    }

    /**
     * Returns PW still encrypted, as stored, unlike getInfo("PW"), which decrypts it. optString
     * gives an empty string when PW is absent.
     */
    public String getAuthKey() {
        return loginInfo.optString("PW");
    }

    public String getMemberType() {
        return getShopNumber();
    }

    /**
     * True when auto login is on but IS is not Y, as happens right after a restart because
     * loadLoginInfo resets IS.
     */
    public boolean needsLogin() {
        return isAutoLogin() && !isLoggedIn();
    }

    public boolean isLoginMenuEnabled() {
        return isAutoLoginSetting();
    }

    /**
     * false runs the full logout, which also tells the page to log out and show a message.
     */
    public void setLogin(boolean login) {
        if (login) setInfo("IS", "Y");
        else logout(true);
    }

    public void setAppPoint(int point) {
        this.appPoint = point;
        PrefUtil.putIntPref(this.context, "apppoint", point);
    }

    public void setShopNumber(String number) {
        shopNumber = number;
        PrefUtil.putStringPref(this.context, "shop_number", shopNumber);
    }

    /**
     * Does nothing when the number is unchanged. Otherwise it logs out, stores the number and
     * zeroes the coupon badge. It changes the app language only when ln differs from the current
     * language code, where zh_TW counts as tw. For example, tag en_US with ln en leaves the
     * language alone.
     */
    public void changeShopNumber(String number, String ln) {
        Log.d(logTag, "shopNumberChange:" + number + "/ln:" + ln);
        if (!number.equals(getShopNumber())) {
            logout(true);
            String na = "";
            setShopNumber(number);
            PrefUtil.putIntPref(this.context, "badge_coupon", 0);
            if (activity != null) activity.refreshBadges();

            // Pattern.quote keeps the underscore literal for split. The part before it is the code
            // compared with ln.
            na = ByappsUtils.getLanguageTag(context).split(Pattern.quote("_"))[0];

            if (ByappsUtils.getLanguageTag(context).equals("zh_TW")) {
                na = "tw";
            }
            if (!na.equals(ln)) {
                ByappsUtils.setAppLanguage(this.context, ln);
            }
            Log.d(logTag, "na:" + na);
        }
    }

    public boolean isLoginPointEnabled() {
        return PrefUtil.getBooleanPref(this.context, "loginPoint", false);
    }

    /**
     * Acts only when YN is Y, and each call counts one attempt. The auto flag becomes the second
     * loginAct argument, Y or N.
     */
    public void autoLogin(final boolean auto) {

        Log.d(logTag, "autoLogin:" + loginInfo.toString() + "/");
        Log.d(logTag, "loginState autoLogin loginNo:" + loginCount);
        if (getInfo("YN").equals("Y")) {
            loginCount++;
            requestLoginAuth(new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null && !value.equals("")) {
                        // The payload is double-quoted JSON. Escaping keeps it intact inside the
                        // single-quoted script argument.
                        String script = "byJS.loginAct('" + escapeJsString(value) + "','" + (auto ? "Y" : "N") + "');";
                        Log.d(logTag, "login act script:" + script);
                        injectScript(script);
                    }
                }
            });
        }

    }

    /**
     * Asks the auth URL to decrypt the auth_string parameter. It records the resulting user_id and
     * user_pw through handleLoginResult as a successful login, then navigates the current tab.
     */
    public void handleOverrideUrl(final String url) {
        Log.d(logTag, "overrideUrl:" + url);
        String auth = ByappsUtils.getQueryParam(url, "auth_string");
        ByappsUtils.getQueryParam(url, "provider");
        Log.d(logTag, "auth_string:" + auth);
        Map<String, String> authParams = new HashMap<String, String>();

        authParams.put("auth_mode", "decryptClient");
        authParams.put("auth_string", ByappsUtils.getQueryParam(url, "auth_string"));
        authParams.put("dummy", ByappsUtils.formatCurrentDate("yyyy년 MM월 dd일"));
        ByappsUtils.postRequest(logTag, context, AppConfig.AUTH_URL, authParams, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String response) {
                Log.d(logTag, "response length:" + response.length());
                if (!response.equals("")) {
                    JSONObject decrypted = new JSONObject();
                    try {
                        // If the reply is not JSON, the empty object stays and optString yields
                        // empty strings for both values.
                        decrypted = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String userId = decrypted.optString("user_id");
                    String userPw = decrypted.optString("user_pw");

                    // The login type comes from the suffix after @ in the user ID; see
                    // parseSnsType.
                    String snsTy = getSnsType(userId, "cafe24");
                    handleLoginResult("{\"result\":\"Y\",\"msg\":\"\", \"id\":" + JSONObject.quote(userId) + ",\"pw\":" + JSONObject.quote(userPw) + ",\"ty\":\"" + snsTy + "\",\"nm\":\"" + "" + "\"}");

                    Log.d(logTag, "userid:" + userId + "/sns_type:" + snsTy);
                    String redirectUrl = ByappsUtils.getQueryParam(url, "redirect_url");
                    Log.d(logTag, "redirectUrl: " + redirectUrl);

                    String eventTracking = ByappsUtils.getQueryParam(url, "event_tracking");
                    Log.d(logTag, "eventTracking: " + eventTracking);

                    String storedUrl = PrefUtil.getStringPref(context, "theReturnUrl", "");

                    // When redirect_url is present, a stored theReturnUrl is loaded on the base
                    // URL unless event_tracking is join, and it is cleared once used. Otherwise
                    // the redirect itself is loaded. With no redirect_url, the base URL is loaded.
                    if (!TextUtils.isEmpty(redirectUrl)) {
                        if (!TextUtils.isEmpty(storedUrl) && !eventTracking.equals("join")) {
                            activity.currentTab.webView.loadUrl(ByappsUtils.getBaseUrl(context) + storedUrl);
                            PrefUtil.putStringPref(context, "theReturnUrl", "");
                        } else {
                            activity.currentTab.webView.loadUrl(redirectUrl);
                        }

                    } else {
                        activity.currentTab.webView.loadUrl(ByappsUtils.getBaseUrl(context));
                    }

                }
            }
        });
    }

    /**
     * The day is saved only when sendLogin actually runs. A check made while IS is not Y therefore
     * leaves the day open, and the next check after a login on that same day still sends.
     */
    public void dailyCheck() {
        Log.d(logTag, "dayCheck");
        if (!checkDay.equals(ByappsUtils.getTodayDate()) && getInfo("IS").equals("Y")) {
            sendLogin();
            checkDay = ByappsUtils.getTodayDate();
            PrefUtil.putStringPref(context, "login_checkday", checkDay);
        }
    }

    /**
     * Returns an empty string for a missing key and for any JSON or decryption failure. PW is
     * decrypted with the current secret_key preference, which must be the key setInfo used.
     */
    public String getInfo(String key) {
        if (loginInfo.has(key)) {

            try {
                if (key.equals("PW")) {
                    String secretKey = PrefUtil.getStringPref(this.context, "secret_key", "");
                    return ByappsUtils.decryptAes(loginInfo.getString("PW"), secretKey);
                } else {
                    return loginInfo.getString(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            } catch (BadPaddingException e) {
                e.printStackTrace();
                return "";
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                return "";
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
                return "";
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
                return "";
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    /**
     * Reports 0 while isLoggedIn is false, but the stored value is kept.
     */
    public int getAppPoint() {
        return isLoggedIn() ? appPoint : 0;
    }

    public String getShopNumber() {
        return shopNumber;
    }

    public String getSnsType(String userId, String type) {
        return parseSnsType(userId, type, "@");
    }

    /**
     * Only the host type that is also the default host name is parsed; any other type, and an
     * empty ID, give an empty string. An ID without the splitter gives ID. Otherwise the text
     * after the first splitter must be one known letter; for example kim@k gives KK and kim@x
     * gives an empty string.
     */
    public String parseSnsType(String userId, String type, String splitter) {
        String result = "";

        if (type.equals("cafe24")) {
            if (!userId.equals("")) {
                if (userId.indexOf(splitter) < 0) {
                    return "ID";
                } else {
                    String tyCheck = userId.substring(userId.indexOf(splitter) + splitter.length());
                    if (tyCheck.equals("k")) {
                        return "KK";
                    } else if (tyCheck.equals("n")) {
                        return "NV";
                    } else if (tyCheck.equals("f")) {
                        return "FB";
                    } else if (tyCheck.equals("g")) {
                        return "GG";
                    } else if (tyCheck.equals("a")) {
                        return "AP";
                    } else if (tyCheck.equals("l")) {
                        return "LN";
                    } else {
                        return "";
                    }
                }
            }
        }
        return result;
    }

    /**
     * The type, ID and encrypted password are stored before the request, so they remain even if
     * the server rejects them. The callback is answered by the next handleLoginResult, not by this
     * request, and the loginAct flag is always Y here.
     */
    public void idLogin(String userID, String userPW, final ValueCallback<String> callback) {
        Log.d(logTag, "idLogin:" + userID);
        pendingCallback = callback;
        loginCount++;
        Log.d(logTag, "loginState idLogin loginNo:" + loginCount);
        setInfo("TY", "ID");
        setInfo("ID", userID);
        setInfo("PW", userPW);
        requestLoginAuth(new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (value != null && !value.equals("")) {
                    String script = "byJS.loginAct('" + escapeJsString(value) + "','Y');";
                    Log.d(logTag, "login act script:" + script);
                    injectScript(script);
                }
            }
        });
    }

    /**
     * Reads as false whenever the auto_login setting is off, whatever YN holds.
     */
    public boolean isAutoLogin() {
        if (isAutoLoginSetting()) {
            return getInfo("YN").equals("Y");
        } else {
            return false;
        }
    }

    /**
     * Reads as false whenever the auto_login setting is off, whatever IS holds.
     */
    public boolean isLoggedIn() {
        if (isAutoLoginSetting()) {
            return getInfo("IS").equals("Y");
        } else {
            return false;
        }
    }

    /**
     * Handles the page's JSON result. On result Y it sets YN and IS and copies ty, id, pw and nm
     * when present. It then resets the attempt count, remembers the id as loginID, refreshes the
     * user agent, answers a pending idLogin callback and calls sendLogin. On any other result, a
     * pending callback receives it. With no pending callback, auto login is retried while fewer
     * than 3 attempts were made; otherwise the stored info is cleared.
     */
    public void handleLoginResult(String result) {
        Log.d(logTag, "loginResult length:" + result.length());
        if (!result.equals("")) {
            try {
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.getString("result").equals("Y")) {
                    setInfo("YN", "Y");
                    setInfo("IS", "Y");
                    if (resultJson.has("ty"))
                        setInfo("TY", resultJson.getString("ty"));
                    if (resultJson.has("id"))
                        setInfo("ID", resultJson.getString("id"));
                    if (resultJson.has("pw"))
                        setInfo("PW", resultJson.getString("pw"));
                    if (resultJson.has("nm"))
                        setInfo("NM", resultJson.getString("nm"));
                    saveLoginInfo();
                    loginCount = 0;

                    // A result without id makes getString throw here. The catch then skips the
                    // callback and sendLogin.
                    if (!resultJson.getString("id").equals("")) {
                        PrefUtil.putStringPref(this.context,"loginID", resultJson.getString("id"));
                    }

                    if (activity != null && activity.currentTab != null && activity.currentTab.webView != null && !TextUtils.isEmpty(activity.currentTab.webView.getSettings().getUserAgentString())) {
                        activity.currentTab.webView.setUserAgent(true);
                    }

                    if(pendingCallback != null) {
                        pendingCallback.onReceiveValue(result);
                        pendingCallback = null;
                    }

                    sendLogin();
                } else {
                    if(pendingCallback != null) {
                        pendingCallback.onReceiveValue(result);
                        pendingCallback = null;
                    } else {
                        Log.d(logTag, "loginState loginResult loginNo:" + loginCount);
                        if (isAutoLogin() && loginCount < 3) {
                            autoLogin(true);
                        } else {
                            clearLoginInfo();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the state the page reports, but only while the auto_login setting is on. When st is
     * Y, the session is marked logged in, NM is updated, and the stored ID is made to follow the
     * loginID preference when both are set and differ. Any other st clears IS and retries auto
     * login while YN is Y and fewer than 3 attempts were made.
     */
    public void handleLoginState(String result) {
        Log.d(logTag, "loginState:" + result);
        Log.d(logTag, "loginState loginID:" + PrefUtil.getStringPref(this.context, "loginID", ""));
        try {
            if (isAutoLoginSetting()) {
                if (!result.equals("")) {
                    JSONObject loginStateJson = new JSONObject(result);
                    if (loginStateJson.getString("st").equals("Y")) {
                        setInfo("IS", "Y");
                        if (!getInfo("NM").equals(loginStateJson.getString("nm"))) {
                            setInfo("NM", loginStateJson.getString("nm"));
                        }
                        saveLoginInfo();
                        loginCount = 0;

                        if (!getInfo("ID").equals("") && !PrefUtil.getStringPref(this.context, "loginID", "").equals("")) {
                            if (getInfo("ID").equals(PrefUtil.getStringPref(this.context, "loginID", "").toString())) {
                                Log.d(logTag, "loginState ID 01:" + getInfo("ID"));
                                Log.d(logTag, "loginState loginID 01:" + PrefUtil.getStringPref(this.context, "loginID", ""));
                            } else {
                                Log.d(logTag, "loginState ID 02:" + getInfo("ID"));
                                setInfo("ID", PrefUtil.getStringPref(this.context, "loginID", ""));
                                Log.d(logTag, "loginState ID 02:" + getInfo("ID"));
                                Log.d(logTag, "loginState loginID 02:" + PrefUtil.getStringPref(this.context, "loginID", ""));
                            }
                        }

                        ByappsUtils.userInfo.refresh();
                    } else {
                        setInfo("IS", "N");
                        saveLoginInfo();
                        if (getInfo("YN").equals("Y") && loginCount < 3) {
                            autoLogin(true);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Defaults to true until the auto_login preference is first written; after that the stored
     * value decides.
     */
    public Boolean isAutoLoginSetting() {
        Boolean result = true;
        if (PrefUtil.hasPref(this.context, "auto_login")) {
            result = PrefUtil.getBooleanPref(this.context, "auto_login", false);
        }
        return result;
    }

    /**
     * Clears loginID and the saved login JSON, then writes YN and IS as N, which saves an object
     * holding only those keys. The logout URL is the scheme and host of the current tab's url, or
     * of the base URL when that url is empty, followed by logoutUrl. logoutAct receives that URL
     * and a Y or N message flag.
     */
    public void logout(boolean hasMessage) {
        Log.d(logTag, "logout");
        PrefUtil.putStringPref(this.context, "loginID", "");
        PrefUtil.removePref(this.context, "loginInfo");
        if (loginInfo != null) {
            loginInfo = new JSONObject();
        }
        setInfo("YN", "N");
        setInfo("IS", "N");
        String url = ByappsUtils.getBaseUrl(this.context);

        Uri urluri = Uri.parse(!ByappsUtils.userInfo.mainActivity.currentTab.webView.url.equals("") ? ByappsUtils.userInfo.mainActivity.currentTab.webView.url : url);

        String logoutFullUrl = urluri.getScheme() + "://" + urluri.getHost() + this.logoutUrl;

        injectScript("byJS.logoutAct('" + escapeJsString(logoutFullUrl) + "','" + (hasMessage ? "Y" : "N") + "');");
    }

    /**
     * Does the same local reset as logout but injects no script, so the page itself is not logged
     * out.
     */
    public void clearLoginInfo() {
        Log.d(logTag, "logoutResult");

        PrefUtil.putStringPref(this.context, "loginID", "");

        PrefUtil.removePref(this.context, "loginInfo");
        if (loginInfo != null) {
            loginInfo = new JSONObject();
        }
        setInfo("YN", "N");
        setInfo("IS", "N");
    }
}
