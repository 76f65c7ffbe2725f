/*
 * Keeps its rows as string maps in a list and renders them as two view kinds, so the ListView
 * recycles section views and switch views separately. Each add or update notifies the list at
 * once. A switch calls back only when its new state differs from the row's on flag, so rebinding a
 * row does not report a change.
 */
package com.sybetia.byapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows of NotiSettingsActivity: sections ("type" = "section") and one switch per push type
 * (keys type, list, desc, on = "1"/"0"). Turning a switch hands the change to
 * NotiSettingsActivity.setPush, which stores it and updates the row.
 */
public class PushSettingsAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    private final ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    private final LayoutInflater inflater;

    public PushSettingsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addItem(HashMap<String, String> item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void updateItem(HashMap<String, String> item, int position) {
        items.set(position, item);
        notifyDataSetChanged();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1, which ListView uses as
        // indexes into its pools of recycled views.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return "section".equals(items.get(position).get("type")) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HashMap<String, String> item = items.get(position);
        if (getItemViewType(position) == TYPE_SECTION) {
            // A recycled view here always has the same kind as the row, because getItemViewType
            // keeps sections and items apart.
            if (convertView == null) convertView = inflater.inflate(R.layout.settings_section, parent, false);
            ((TextView) convertView.findViewById(R.id.sectionname)).setText(ByappsUtils.htmlToSpanned(item.get("list")));
            return convertView;
        }
        if (convertView == null) convertView = inflater.inflate(R.layout.push_settings_item, parent, false);
        ((TextView) convertView.findViewById(R.id.listname)).setText(ByappsUtils.htmlToSpanned(item.get("list")));
        TextView desc = convertView.findViewById(R.id.listsub);
        String descText = item.get("desc");
        // A null or empty desc hides the second line; otherwise its HTML is shown as styled text.
        desc.setVisibility(descText == null || descText.equals("") ? View.GONE : View.VISIBLE);
        desc.setText(descText == null ? "" : ByappsUtils.htmlToSpanned(descText));
        Switch toggle = convertView.findViewById(R.id.listswitch);
        // The old listener is removed before setChecked, so setting the state of a recycled switch
        // does not fire a callback meant for another row.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked("1".equals(item.get("on")));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For example, when the stored flag is "1" and the user turns the switch off,
                // isChecked is false and differs from it. The change then goes to setPush with
                // this row's position and type.
                if (isChecked != "1".equals(item.get("on"))) {
                    ((NotiSettingsActivity) NotiSettingsActivity.currentContext).setPush(position, item.get("type"), isChecked);
                }
            }
        });
        return convertView;
    }
}
