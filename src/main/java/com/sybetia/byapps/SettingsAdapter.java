/*
 * Backs a settings list with two row layouts, section headers and item rows, where each row is a
 * string map. addItem records the index of every section row in sectionHeader so getItemViewType
 * can pick the layout. getView recycles views through a ViewHolder and turns the icon, badge,
 * subtitle, arrow, switch, sub-menu and highlight on or off from the row's "type" value. Switch
 * and sub-menu taps on push rows call back into the SettingsActivity held in
 * SettingsActivity.appContext. setSelectedPosition and setSelectedColor decide which row gets a
 * highlight background.
 */
package com.sybetia.byapps;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class SettingsAdapter extends BaseAdapter {

	private String tag = "*>SettingsAdapter";
	/**
	 * Each row map is read through the keys "type", "list", "icon", "new", "subtxt" and "on", and
	 * which of them must be present depends on the type.
	 */
	private ArrayList<HashMap<String, String>> items = new ArrayList<>();
	/**
	 * Section status is fixed when a row is added; updateItem does not touch this set.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * -1 matches no position, because positions start at 0, so no row is highlighted until one is
	 * chosen.
	 */
	private int selectedPos = -1;
	/**
	 * An empty value means the bg_lightgray resource; any other value goes to Color.parseColor,
	 * for example "#ff0000".
	 */
	private String selectedColor = "";
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	public SettingsAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(final HashMap<String, String> item) {
		items.add(item);
		// A row with no "type" entry fails here. The index saved is the new row's position: adding
		// a third row stores 2.
		if(item.get("type").equals("section")) sectionHeader.add(items.size() - 1);
		notifyDataSetChanged();
	}

	public void setSelectedColor(String str) {
		selectedColor = str;
	}
	public void setSelectedPosition(int position) {
		selectedPos = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeader.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, so the list only hands
		// back a recycled view of the same layout.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		int rowType = this.getItemViewType(position);
		
		if (convertView == null) {
			holder = new ViewHolder();
			switch (rowType) {
			case TYPE_ITEM:
				convertView = inflater.inflate(R.layout.settings_list_item, null);
				holder.icon = convertView.findViewById(R.id.listicon);
				holder.title = convertView.findViewById(R.id.listname);
				holder.newBadge = convertView.findViewById(R.id.listnew);
				holder.subtitle = convertView.findViewById(R.id.listsub);
				holder.subItemText = convertView.findViewById(R.id.sublistitem);
				holder.arrow = convertView.findViewById(R.id.listarrow);
				holder.subArrow = convertView.findViewById(R.id.sublistarrow);
				holder.toggleSwitch = convertView.findViewById(R.id.listswitch);
				holder.subList = convertView.findViewById(R.id.sublist);
				holder.subMenu = convertView.findViewById(R.id.sublistmenu);
				break;
			case TYPE_SECTION:
				convertView = inflater.inflate(R.layout.settings_section, null);
				holder.title = convertView.findViewById(R.id.sectionname);
				break;
			}
	
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both layouts fill a title view, so this runs for sections too; "list" is parsed as HTML.
		holder.title.setText(Html.fromHtml(items.get(position).get("list")));

		if(rowType == TYPE_ITEM){

			final String typeStr = items.get(position).get("type");
			// link rows take their icon from the "icon" entry
			String iconStr = typeStr.equals("link") ? items.get(position).get("icon") : typeStr;

			// The drawable name is built from the type or the link icon; a "lang" row, for
			// example, looks up icon_settings_lang.
			int imgres = context.getResources().getIdentifier("icon_settings_" + iconStr, "drawable", context.getPackageName());
			holder.icon.setImageResource(imgres);

			// Every optional view is first reset to a default because a recycled view still shows
			// the previous row's state.
			holder.newBadge.setVisibility(View.GONE);
			if(typeStr.equals("news") || typeStr.equals("coupon") || typeStr.equals("pms") || typeStr.equals("pma")){
				if(items.get(position).get("new").equals("1")){
					holder.newBadge.setVisibility(View.VISIBLE);
				}else{
					holder.newBadge.setVisibility(View.GONE);
				}
			}

			holder.subtitle.setVisibility(View.GONE);
			if(typeStr.equals("version") || typeStr.equals("lang")){
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(Html.fromHtml(items.get(position).get("subtxt")));
			}

			if(typeStr.equals("push") || typeStr.equals("lock") || typeStr.equals("version")){
				holder.arrow.setVisibility(View.GONE);
			}else{
				holder.arrow.setVisibility(View.VISIBLE);
			}

			holder.toggleSwitch.setVisibility(View.GONE);
			if(typeStr.equals("push") || typeStr.equals("lock")){
				// The listener is attached before setChecked below, so that call reaches this
				// row's listener and not the previous one. Since the state it sets equals "on",
				// the mismatch check leaves it without effect.
				holder.toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener () {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
						// Acts only when the switch disagrees with the stored "on" value, which
						// means a user toggle. Lock rows take no action here.
						if(
								((items.get(position).get("on").equals("1") && !isChecked) ||
										(items.get(position).get("on").equals("0") && isChecked))
						){
							if (typeStr.equals("push")){
								// Switching push off snaps the switch back on and opens the
								// notification settings; switching it on asks the activity, on the
								// UI thread, to store the new state.
								if(!isChecked){
									if(items.get(position).get("on").equals("1")){
										buttonView.setChecked(true);
										((SettingsActivity) SettingsActivity.appContext).openNotiSettings();
									}
								}else{
									((SettingsActivity) SettingsActivity.appContext).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											((SettingsActivity) SettingsActivity.appContext).setPushOn(position, isChecked);
										}
									});
								}
							}
						}
					}
				});

				if(items.get(position).get("on").equals("1")){
					holder.toggleSwitch.setChecked(true);
				}else{
					holder.toggleSwitch.setChecked(false);
				}
				holder.toggleSwitch.setVisibility(View.VISIBLE);
			}
			holder.subList.setVisibility(View.GONE);
			// Only a push row that is on gets a tappable sub-menu. Its position is stored as a
			// string tag so the shared listener can find the row.
			if(typeStr.equals("push")){
				holder.subList.setVisibility(View.VISIBLE);
				if(items.get(position).get("on").equals("1")){
					holder.subArrow.setVisibility(View.VISIBLE);
					holder.subItemText.setTextColor(context.getResources().getColor(R.color.text_default));
					holder.subMenu.setTag(position+"");
					holder.subMenu.setOnClickListener(new SubMenuClickListener());
				}else{
					holder.subArrow.setVisibility(View.GONE);
					holder.subItemText.setTextColor(context.getResources().getColor(R.color.text_darkgray));
				}
			}
			if(typeStr.equals("debug")){
				holder.subArrow.setVisibility(View.VISIBLE);
				holder.subItemText.setTextColor(context.getResources().getColor(R.color.text_default));
				holder.subMenu.setTag(position+"");
				holder.subtitle.setText(Html.fromHtml(items.get(position).get("subtxt")));
				holder.subtitle.setVisibility(View.VISIBLE);
			}
			// Push and lock rows always stay white; another row is highlighted only at
			// selectedPos.
			if(typeStr.equals("push") || typeStr.equals("lock") || position != selectedPos){
				holder.subMenu.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
				convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
				
			}else{
				final int clr = selectedColor.equals("")?context.getResources().getColor(R.color.bg_lightgray):Color.parseColor(selectedColor);
				convertView.setBackgroundColor(clr);
			}
		}
		
		convertView.refreshDrawableState();
		return convertView;
	}

	/**
	 * Item rows fill every field; section rows fill only title.
	 */
	public static class ViewHolder {
		public ImageView icon;
		public ImageView newBadge;
		public ImageView arrow;
		public TextView title;
		public TextView subItemText;
		public TextView subtitle;
		public Switch toggleSwitch;
		public ImageView subArrow;
		public LinearLayout subList;
		public LinearLayout subMenu;
	}
	/**
	 * pos must be an existing index; the whole map is replaced and the list redrawn.
	 */
	public void updateItem(HashMap<String, String> row, int pos){
		items.set(pos, row);
		notifyDataSetChanged();
	}
	private class SubMenuClickListener implements View.OnClickListener {

		public SubMenuClickListener() {
			super();
		}

		@Override
		public void onClick(View v) {
			// The tag was set in getView as the row position in text form, for example "3".
			String retval = (String) v.getTag();
			if (items.get(Integer.parseInt(retval)).get("on").equals("1")) {
				final int clr = selectedColor.equals("")?context.getResources().getColor(R.color.bg_lightgray):Color.parseColor(selectedColor);
				v.setBackgroundColor(clr);

				((SettingsActivity) SettingsActivity.appContext).openNotiSettings();
			}
		}
	}
	
}
