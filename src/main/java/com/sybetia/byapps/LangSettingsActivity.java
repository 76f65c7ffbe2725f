/*
 * Builds the language list in a settings layout. It adds one empty section row, then one row for
 * each LANGS entry whose code appears in the offered list, in the table's order. A tap on a
 * language row applies that code, marks only that row as on, and closes the screen. The close
 * button and back also close it with the scale_up and slide_out_right animation.
 */
package com.sybetia.byapps;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * The language choice of the settings: the languages the server offers (pref app_lang, e.g.
 * "ko,en,ja") with a check on the current one. A tap stores pref set_lang ("ko_KR" form) and applies
 * it as the app language; every screen applies set_lang when it is created.
 */
public class LangSettingsActivity extends AppCompatActivity {

    /**
     * Pairs of a language code and the name shown for it; only codes listed in app_lang get a row.
     */
    private static final String[][] LANGS = {
            {"ko", "한국어"}, {"en", "English"}, {"ja", "日本語"},
            {"zh", "简体中文"}, {"tw", "繁體中文"}, {"vi", "Tiếng Việt"}};

    private SettingsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notisettings);
        ((TextView) findViewById(R.id.topBartitle)).setText(getString(R.string.current_lang));
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

        adapter = new SettingsListAdapter(this);
        HashMap<String, String> section = new HashMap<String, String>();
        section.put("type", "section");
        section.put("list", "");
        adapter.addItem(section);
        // Wrapping the list in commas makes contains match whole codes only. For example, "ko|en"
        // becomes ",ko,en,", which holds ",en,". An empty pref gives ",," and no language rows.
        String offered = "," + PrefUtil.getStringPref(this, "app_lang", "").replace("|", ",").replace(" ", "") + ",";
        String current = ByappsUtils.getLanguageCode(this);
        for (String[] lang : LANGS) {
            if (!offered.contains("," + lang[0] + ",")) continue;
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("type", "lang");
            row.put("code", lang[0]);
            row.put("list", lang[1]);
            row.put("on", lang[0].equals(current) ? "1" : "0");
            adapter.addItem(row);
        }
        ListView listView = findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> row = adapter.getItem(position);
                // The section row at position 0 is not a language and is ignored.
                if (!"lang".equals(row.get("type"))) return;
                ByappsUtils.setAppLanguage(LangSettingsActivity.this, row.get("code"));
                // Every language row is rewritten so that its on flag follows the tapped position,
                // even though the screen closes right after.
                for (int i = 0; i < adapter.getCount(); i++) {
                    HashMap<String, String> other = adapter.getItem(i);
                    if ("lang".equals(other.get("type"))) {
                        other.put("on", i == position ? "1" : "0");
                        adapter.setItemAt(other, i);
                    }
                }
                adapter.setSelectedPosition(position);
                closeScreen();
            }
        });
    }

    private void closeScreen() {
        finish();
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }
}
