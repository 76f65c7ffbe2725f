/*
 * Fills a settings list that mixes section headers with selectable rows, each row a map of
 * strings. addItem records section positions, and getItemViewType uses them to choose one of two
 * layouts. getView reuses a ViewHolder per type, shows the HTML list text, shows a check mark when
 * on is 1, and highlights the selected row.
 */
package com.sybetia.byapps;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class SettingsListAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;
    /**
     * Section rows fill only name, so icon and check stay null for them.
     */
    static public class ViewHolder {
        public ImageView icon;
        public TextView name;
        public ImageView check;
    }
    private Context context;
    private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
    /**
     * Filled only by addItem, so a position's view type is fixed when it is appended, even if
     * setItemAt later replaces the item.
     */
    private TreeSet<Integer> sectionPositions = new TreeSet<Integer>();
    private LayoutInflater inflater;
    /**
     * -1 means no row is highlighted, because positions start at 0.
     */
    private int selectedPosition = -1;
    /**
     * Empty means the light gray resource color. Anything else goes to Color.parseColor, for
     * example #FF0000, which throws on text it cannot parse when the selected row is drawn.
     */
    private String highlightColor = "";

    public SettingsListAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * The item must have a type entry. A section's index is its position after appending, so the
     * first item added is index 0.
     */
    public void addItem(final HashMap<String, String> item) {
        items.add(item);
        if (item.get("type").equals("section")) {
            sectionPositions.add(items.size() - 1);
        }
        notifyDataSetChanged();
    }

    public HashMap<String, String> getItem(int position) {
        return items.get(position);
    }

    public void setHighlightColor(String color) {
        this.highlightColor = color;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    public void setItemAt(final HashMap<String, String> item, int position) {
        items.set(position, item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionPositions.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, so the list recycles views separately
        // for each type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        // Recycled views come only from the same type, so the holder from getTag matches the
        // inflated layout.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = inflater.inflate(R.layout.langsettings_list_item, null);
                    holder.icon = convertView.findViewById(R.id.listicon);
                    holder.name = convertView.findViewById(R.id.listname);
                    holder.check = convertView.findViewById(R.id.listcheck);
                    break;
                case TYPE_SECTION:
                    convertView = inflater.inflate(R.layout.settings_section, null);
                    holder.name = convertView.findViewById(R.id.sectionname);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both types need a list entry, rendered as HTML.
        holder.name.setText(ByappsUtils.htmlToSpanned(items.get(position).get("list")));

        switch (type) {
            case TYPE_ITEM:
                // Item rows need an on entry; only 1 shows the check mark.
                if (items.get(position).get("on").equals("1")) {
                    holder.check.setVisibility(View.VISIBLE);
                } else {
                    holder.check.setVisibility(View.GONE);
                }
                // Both branches set the background because a recycled view may still carry another
                // row's highlight.
                if (position == selectedPosition) {
                    convertView.setBackgroundColor(highlightColor.equals("") ? context.getResources().getColor(R.color.bg_lightgray) : Color.parseColor(highlightColor));
                } else {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
                }
                break;
            case TYPE_SECTION:
                break;
        }
        convertView.refreshDrawableState();
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
