/*
 * Screen for the user's notification preferences, shown as rows in a PushSettingsAdapter; each row
 * is a HashMap with "type", "list" (title), "desc" and "on" ("1" or "0"). onCreate applies the
 * saved locale, status bar and top bar colors, then loadPushState shows the general message row at
 * once and asks the server for per-type states, which applyPushState turns into more rows. setPush
 * takes a row position, type and new state, saves the agreement locally and reports it to the
 * server. When turning a type on needs system permission, it stores the position in a preference
 * and opens system settings, and the result launcher finishes the update on return.
 */
package com.sybetia.byapps;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NotiSettingsActivity extends AppCompatActivity {
    private static final String TAG = "*>NotiSettingsActivity";

    private ListView listView;
    private PushSettingsAdapter adapter;
    private int pushAgree;
    public ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Static reference to the live instance, read by the adapter, preferences and requests;
     * onDestroy clears it only while it still points to that instance, so a newer screen keeps its
     * own reference.
     */
    public static Context currentContext;
    private CustomDialog settingsDialog;

    /**
     * Preference key that holds the row position across the trip to system settings, so the result
     * callback knows which row to update.
     */
    private String pushTypeKey = "pushTypeNo";

    /**
     * Adds a section row and the general message row from the cached pushAgree, attaching the
     * adapter before the request so this row appears without waiting for the server. A non-empty
     * reply is passed to applyPushState, which appends the per-type rows.
     */
    private void loadPushState(){

        HashMap item1 = new HashMap();
        item1.put("type", "section");
        item1.put("list", "");

        adapter.addItem(item1);

        HashMap item2 = new HashMap();
        item2.put("type", "message");
        item2.put("list", getString(R.string.settings_menu_push));
        item2.put("desc", getString(R.string.push_agree_txt));
        item2.put("on", (pushAgree==1?"1":"0"));

        adapter.addItem(item2);

        listView.setAdapter(adapter);

        final Map params = new HashMap();
        params.put("op", "state");
        params.put("app_id", "YOUR_APP_ID");
        params.put("app_uid", PrefUtil.getStringPref(currentContext, "app_uid", ""));
        params.put("device_id", PrefUtil.getStringPref(currentContext, "device_id", ""));
        // The agreement sent to the server is read fresh from the push manager, not from the
        // cached pushAgree.
        params.put("push_agree", (ByappsUtils.pushManager.getMessageAgreeState()==1?"1":"0"));
        params.put("mem_id", ByappsUtils.userInfo.getInfo("ID"));
        params.put("app_os", "android");
        params.put("app_lang",ByappsUtils.getLanguageCode(currentContext));
        ByappsUtils.postRequest(TAG, currentContext, AppConfig.SERVER_BASE_URL + "/API6.1/push_state.php", params, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String response) {
                if(!response.equals(""))
                    applyPushState(response);
            }
        });
    }

    /**
     * Registers the callback that runs on return from system notification settings;
     * registerForActivityResult must be called before the activity starts, which is why onCreate
     * calls this. The callback finds the saved row, turns its type on only if the system now
     * allows it, updates the row to "1" or "0", and removes the saved position.
     */
    private void initResultLauncher(){
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Log.d(TAG, "onActivityResult");
                int pushTypeNo = PrefUtil.getIntPref(currentContext, pushTypeKey, 0);
                Log.d(TAG, "pushTypeNo: "+pushTypeNo);
                HashMap item = (HashMap) adapter.getItem(pushTypeNo);
                String pType = (String) item.get("type");
                String pushStateEnable = "1";

                if(ByappsUtils.pushManager.isNotiAllowed(pType))
                {
                    // An empty type or "message" means the general message row, which uses the
                    // message agreement and is reported with an empty type.
                    if(!pType.equals("") && !pType.equals("message")){
                        ByappsUtils.pushManager.setNotiAgree(pType, true);
                        ByappsUtils.pushManager.sendPushAgreeFromActivity(pType,"1",NotiSettingsActivity.this);
                    }
                    else{
                        ByappsUtils.pushManager.setMessageAgree(true);
                        ByappsUtils.pushManager.sendPushAgreeFromActivity("","1",NotiSettingsActivity.this);
                    }
                }
                else
                    pushStateEnable = "0";

                item.put("on", (pushStateEnable));
                adapter.updateItem(item, pushTypeNo);
                PrefUtil.removePref(currentContext, pushTypeKey);
            }
        });
    }

    /**
     * Hands the raw JSON to the push manager, appends a section row, then one row per top-level
     * key whose value has "title" and "desc", e.g. {"event":{"title":"Events","desc":"..."}} adds
     * a row of type "event" titled "Events". The on flag comes from getNotiAgree for that key. A
     * JSON error stops the loop, and rows added before it stay.
     */
    private void applyPushState(String returnStatus){
        Log.d(TAG,"set_push_state:"+returnStatus);
        ByappsUtils.pushManager.setNotiSettings(returnStatus);

        HashMap item1 = new HashMap();
        item1.put("type", "section");
        item1.put("list", "");

        adapter.addItem(item1);

        try {
            JSONObject oStats = new JSONObject(returnStatus);
            Log.d(TAG, oStats.toString());
            for (Iterator it = oStats.keys(); it.hasNext(); ) {
                String arrKey = (String) it.next();
                JSONObject arrValue = oStats.getJSONObject(arrKey);
                int agreeState = ByappsUtils.pushManager.getNotiAgree(arrKey);

                Log.d(TAG,"arrKey:"+arrKey+"/"+agreeState);

                HashMap item2 = new HashMap();
                item2.put("type", arrKey);
                item2.put("list", arrValue.getString("title"));
                item2.put("desc", arrValue.getString("desc"));
                item2.put("on", (agreeState==1?"1":"0"));

                adapter.addItem(item2);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the back key and the close button, so both leave with the same exit animation.
     */
    public void closeScreen() {
        finish();
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
    }

    /**
     * "etiquette" is saved and reported without a system permission check. Other types store the
     * row position first, since the settings branch returns early and the launcher callback needs
     * it. Example: pType "message" with enable false sets the message agreement off, marks the row
     * "0" and reports ("", "0").
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void setPush(int position, String pType, Boolean enable) {
        Log.d(TAG,"set_push: "+"position: "+position+ "\tatype: "+pType+"\tisEnable: "+enable);


        if(pType.equals("etiquette")){
            ByappsUtils.pushManager.setNotiAgree(pType, enable);
            String pushStateEnable = "1";
            if(!enable){
                pushStateEnable = "0";
            }

            HashMap item = (HashMap) adapter.getItem(position);
            item.put("on", (pushStateEnable));
            adapter.updateItem(item, position);

            ByappsUtils.pushManager.sendPushAgreeFromActivity(pType,pushStateEnable,NotiSettingsActivity.this);
        }else {
            PrefUtil.putIntPref(currentContext, pushTypeKey, position);
            String pushStateEnable = "1";

            // Turning a type off never needs system permission; turning it on proceeds here only
            // when the system already allows that type.
            if (!enable || ByappsUtils.pushManager.isNotiAllowed(pType)) {
                if (!pType.equals("") && !pType.equals("message")) {
                    ByappsUtils.pushManager.setNotiAgree(pType, enable);
                } else {
                    ByappsUtils.pushManager.setMessageAgree(enable);
                }
            } else {
                // Turning a type on while the system has its notifications off opens settings and
                // stops here; the row is updated later in initResultLauncher.
                ByappsUtils.pushManager.openPushSettings(pType, resultLauncher);
                return;
            }

            if (!enable) {
                pushStateEnable = "0";
            }

            HashMap item = (HashMap) adapter.getItem(position);
            item.put("on", (pushStateEnable));
            adapter.updateItem(item, position);

            // Normalizes the type so the general row is always reported with an empty type.
            pType = ( (TextUtils.isEmpty(pType) || pType.equals("message"))? "":pType );
            ByappsUtils.pushManager.sendPushAgreeFromActivity(pType,pushStateEnable,NotiSettingsActivity.this);
        }
    }

    /**
     * The dialog is kept in a field so its button's click listener can dismiss it.
     */
    public void showDialog(Context context, String msg) {
        settingsDialog = new CustomDialog(context, context.getString(R.string.app_name), msg, "", Gravity.CENTER, context.getString(android.R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDialog.dismiss();
            }
        });
        settingsDialog.show();
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");

        String setLang = PrefUtil.getStringPref(this, "set_lang", "");

        if(!setLang.equals("")){
            // Expects "language_COUNTRY", e.g. "en_US" gives language "en" and country "US".
            String[] splitLang = setLang.split("_");
            Locale savedLocale = new Locale(splitLang[0], splitLang[1]);
            Locale.setDefault(savedLocale);
            Configuration config = new Configuration();
            config.setLocale(savedLocale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        String setStatus = PrefUtil.getStringPref(this, "status_set", "");
        if(setStatus.equals(""))
            setStatus = "#000000";
        // Pattern.quote is needed because split takes a regex and a bare "|" is alternation of
        // empty patterns; only the first part is used, as the status bar color.
        String[] statusArr = setStatus.split(Pattern.quote("|"));

        if(!AppConfig.allowRotation){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A window feature must be requested before setContentView; the custom title layout is
        // then set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.parseColor(statusArr[0]));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On a light status bar color, dark status bar icons are requested so they stay
                // visible.
                if (!ByappsUtils.isColorDark(statusArr[0]))
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        setContentView(R.layout.activity_notisettings);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

        // Set before the adapter is built and loadPushState runs, since both read currentContext.
        currentContext = this;

        RelativeLayout topBar = findViewById(R.id.topBar);
        TextView topBartitle = findViewById(R.id.topBartitle);
        topBartitle.setText(getString(R.string.settings_menu_push_detail));

        listView = findViewById(R.id.listview);
        adapter = new PushSettingsAdapter(currentContext);
        pushAgree = ByappsUtils.pushManager.getMessageAgreeState();

        // Without "navi_set", the color is the first part of "tabstyle", e.g. the default
        // "#ffffff|default_1" gives "#ffffff".
        String naviset = PrefUtil.getStringPref(currentContext, "navi_set", "");
        if(naviset.equals("")) {
            String tabstyle = PrefUtil.getStringPref(currentContext, "tabstyle", "#ffffff|default_1");
            String[] tbStyle = tabstyle.split(Pattern.quote("|"));

            naviset = tbStyle[0];
        }

        ImageButton closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

        Boolean isDarkTabBar = ByappsUtils.isColorDark(naviset);
        // A light bar gets dark title text and a dark back icon.
        if(!isDarkTabBar) {
            topBartitle.setTextColor(ByappsUtils.getColorCompat(currentContext, R.color.text_default));
            closeBtn.setBackgroundResource(R.drawable.btn_back_dark);
        }

        // "default" maps to white, and white gets a bottom-line drawable instead of a flat color.
        if (naviset.equals("default")) {
            naviset = "#ffffff";
        }
        if (naviset.equals("#ffffff")) {
            topBar.setBackgroundResource(R.drawable.line_bg_bottom);
        } else {
            topBar.setBackgroundColor(Color.parseColor(naviset));
        }

        loadPushState(); //푸시 설정 상태값 불러 오기

        // The launcher is registered during onCreate, before the activity starts, as AndroidX
        // requires.
        initResultLauncher();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentContext == this) currentContext = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }
}
