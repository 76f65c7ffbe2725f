/*
 * Lists build and install values as "key: value" lines in a plain list. It shows the dev mode,
 * server base URL, app version and language code, then each pref in PREFS in order. It reuses the
 * activity_notisettings layout under a different title.
 */
package com.sybetia.byapps;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * The debug screen of the settings (shown to the debug IPs): what this install tells the server
 * about itself.
 */
public class SettingsDebugActivity extends AppCompatActivity {

    /**
     * Pref keys, shown in this order. A missing one shows an empty value, as in "public_ip: ".
     */
    private static final String[] PREFS = {"app_uid", "device_id", "app_gaid", "app_refer", "set_lang", "public_ip", "homeurl"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notisettings);
        ((TextView) findViewById(R.id.topBartitle)).setText(getString(R.string.debug_title));
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The exit animation is set right after finish, so this screen leaves with
                // scale_up and slide_out_right instead of the default.
                overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
            }
        });
        ArrayList<String> rows = new ArrayList<String>();
        rows.add("mode: " + AppConfig.APP_DEV_MODE);
        rows.add("server: " + AppConfig.SERVER_BASE_URL);
        rows.add("app_ver: " + ByappsUtils.getAppVersionName(this));
        rows.add("app_lang: " + ByappsUtils.getLanguageCode(this));
        for (String key : PREFS) {
            rows.add(key + ": " + PrefUtil.getStringPref(this, key, ""));
        }
        ((ListView) findViewById(R.id.listview)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
