/*
 * Builds the bottom bar's cells from item maps and sends taps to the attached ByappsWebView. Items
 * are collected with addItem as maps keyed name, url, img and bcnt. render then rebuilds every
 * cell, paints the bar from pref tabstyle and keeps one badge view per item in badgeViews, in item
 * order, so updateBadges can pair them by index. A tap with no url runs a page action (prev, next,
 * reload, close). Any other url is resolved against the web view's start URL or the app base URL
 * and opened. Taps do nothing until setWebView has been called.
 */
package com.sybetia.byapps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The bottom tab menu. Each item has a name, a url, an image and a badge count; a tap opens the
 * url in the web view. The in-app browser's prev/next/reload/close items act on the page.
 */
public class TabMenu extends LinearLayout {

    /**
     * Item maps in display order; render and updateBadges walk them in step with badgeViews.
     */
    private final List<Map<String, Object>> items = new ArrayList<>();
    /**
     * Refilled on each render; updateBadges stops at the shorter list, so items added after the
     * last render get no badge until render runs again.
     */
    private final List<TextView> badgeViews = new ArrayList<>();
    /**
     * Null until setWebView; onItemTap ignores every tap while it is null.
     */
    private ByappsWebView webView;

    public TabMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    void setWebView(ByappsWebView view) {
        webView = view;
    }

    /**
     * Items, badge views and shown cells are emptied together so no old badge stays paired with a
     * new item index.
     */
    public void clearItems() {
        items.clear();
        badgeViews.clear();
        removeAllViews();
    }

    /**
     * Stored as given; render reads its keys through String.valueOf, so a missing key reads as the
     * text "null".
     */
    public void addItem(Map<String, Object> item) {
        items.add(item);
    }

    public void addItem(String name, String url, String img, int badge) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("url", url);
        map.put("img", img);
        // Boxed as Integer, the only type updateBadges accepts as a count.
        map.put("bcnt", badge);
        items.add(map);
    }

    /** Builds one view per item, coloured by the first part of pref tabstyle ("#rrggbb|..."). */
    public void render() {
        // Old cells and badge views go first, so calling render again rebuilds the bar instead of
        // appending to it.
        removeAllViews();
        badgeViews.clear();
        int bg = Color.WHITE;
        try {
            // Only the text before the first | is parsed; an empty pref or an unparsable colour
            // makes parseColor throw, and the bar stays white.
            bg = Color.parseColor(PrefUtil.getStringPref(getContext(), "tabstyle", "").split(Pattern.quote("|"))[0]);
        } catch (RuntimeException e) {
            // no tab style stored: white bar
        }
        setBackgroundColor(bg);
        // Weighted brightness on a 0–255 scale; for #336699 it is (51*299 + 102*587 + 153*114) /
        // 1000 = 92, below 128, so the labels turn white.
        boolean dark = (Color.red(bg) * 299 + Color.green(bg) * 587 + Color.blue(bg) * 114) / 1000 < 128;
        int textColor = dark ? Color.WHITE : Color.DKGRAY;

        for (final Map<String, Object> item : items) {
            FrameLayout cell = new FrameLayout(getContext());
            LinearLayout body = new LinearLayout(getContext());
            body.setOrientation(VERTICAL);
            body.setGravity(Gravity.CENTER);
            String img = String.valueOf(item.get("img"));
            // String.valueOf turns a missing img into "null", so both empty and "null" mean a cell
            // without icon.
            if (!img.equals("") && !img.equals("null")) {
                ImageView icon = new ImageView(getContext());
                int size = ByappsUtils.dpToPx(getContext(), 24);
                body.addView(icon, new LayoutParams(size, size));
                // Loading through the application context ties the request to the application
                // rather than to the hosting activity.
                Glide.with(getContext().getApplicationContext()).load(img).into(icon);
            }
            TextView label = new TextView(getContext());
            // The four page-action names show localized labels; any other name is shown as is.
            label.setText(labelOf(String.valueOf(item.get("name"))));
            label.setTextColor(textColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            label.setGravity(Gravity.CENTER);
            body.addView(label);
            cell.addView(body, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            TextView badge = new TextView(getContext());
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            badge.setBackgroundColor(getResources().getColor(R.color.point_red));
            // Hidden until updateBadges finds a count above zero.
            badge.setVisibility(GONE);
            cell.addView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            // Added in item order, so badgeViews.get(i) belongs to items.get(i).
            badgeViews.add(badge);

            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemTap(String.valueOf(item.get("name")), String.valueOf(item.get("url")));
                }
            });
            // Zero width with weight 1 splits the bar evenly, e.g. four items get a quarter each;
            // the height is fixed at 50dp.
            addView(cell, new LayoutParams(0, ByappsUtils.dpToPx(getContext(), 50), 1f));
        }
        updateBadges();
    }

    /** Feed items show the counts of the badge prefs; the others their own bcnt. */
    public void updateBadges() {
        for (int i = 0; i < badgeViews.size() && i < items.size(); i++) {
            Map<String, Object> item = items.get(i);
            String url = String.valueOf(item.get("url"));
            // A bcnt that is missing or not an Integer counts as 0.
            int count = item.get("bcnt") instanceof Integer ? (Integer) item.get("bcnt") : 0;
            // Feed URLs replace bcnt with stored counts; the push feed sums two prefs, so
            // badge_push 2 and badge_push_app 3 show 5. contains also matches these paths with a
            // query string after them.
            if (url.contains("/API6.1/news_feed.php")) count = PrefUtil.getIntPref(getContext(), "badge_news", 0);
            else if (url.contains("/API6.1/push_feed.php")) count = PrefUtil.getIntPref(getContext(), "badge_push", 0) + PrefUtil.getIntPref(getContext(), "badge_push_app", 0);
            else if (url.contains("/API6.1/app_coupon.php")) count = PrefUtil.getIntPref(getContext(), "badge_coupon", 0);
            TextView badge = badgeViews.get(i);
            badge.setText(String.valueOf(count));
            badge.setVisibility(count > 0 ? VISIBLE : GONE);
        }
    }

    public void refresh() {
        // Also rereads tabstyle and the badge prefs, since render reads them each time.
        render();
    }

    private String labelOf(String name) {
        switch (name) {
            case "prev": return getContext().getString(R.string.tab_prev);
            case "next": return getContext().getString(R.string.tab_next);
            case "reload": return getContext().getString(R.string.tab_reload);
            case "close": return getContext().getString(R.string.tab_close);
            default: return name;
        }
    }

    private void onItemTap(String name, String url) {
        if (webView == null) return;
        // With no url the name picks a page action; an unknown name does nothing.
        if (url.equals("") || url.equals("null")) {
            switch (name) {
                case "prev": if (webView.canGoBack()) webView.goBack(); return;
                case "next": if (webView.canGoForward()) webView.goForward(); return;
                case "reload": webView.reload(); return;
                // Finishes the hosting activity, and only when the bar's context is an Activity.
                case "close": if (getContext() instanceof Activity) ((Activity) getContext()).finish(); return;
                default: return;
            }
        }
        String target = url;
        if (!url.contains("://")) {
            String base = webView.startUrl.equals("") ? ByappsUtils.getBaseUrl(getContext()) : webView.startUrl;
            try {
                target = new URL(new URL(base), url).toString();
            } catch (Exception e) {
                target = base + url;
            }
        }
        // overrideUrl gets the first chance at the target; openUrl runs only when it returns
        // false.
        if (!webView.overrideUrl(target)) webView.openUrl(target, "");
    }
}
