/*
 * Shows one web page in a ByappsWebView, set up from intent extras. onCreate registers with the
 * activity registry, applies the saved language and status-bar color, and stores itself in the
 * static appContext before initFromIntent runs, because the preference reads there use it.
 * initFromIntent sets API cookies, chooses the title and bar colors, clears badge counters for
 * known feed pages, builds the optional bottom menu and starts the first load. Back presses close
 * a popup web view first, then walk history, then finish. onResume re-lays out the bottom menu
 * after rotation and consumes the static pendingUrl.
 */
package com.sybetia.byapps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class WebviewActivity extends AppCompatActivity {
	private ByappsWebView webView;
	public TabMenu bottomMenu;
	public Boolean isBottomMode;
	private String dialogContent;
	private CustomDialog messageDialog;
	/**
	 * Consumed in onResume: "reload" reloads, any other non-empty value is loaded, and it is then
	 * reset to "".
	 */
	public static String pendingUrl = "";
	/**
	 * Holds the key returned by activityRegistry.addActivity in onCreate.
	 */
	int mThemeType = 0;
	private String animationType;
	/**
	 * Points to the most recently created instance and is assigned in onCreate.
	 */
	public static Context appContext;
	private String log_tag = "*>WebviewActivity";
	/**
	 * Once set, back presses at the start of history no longer close the screen.
	 */
	private boolean isFinishPopupShown = false;
	public TextView topBarTitle;
	/**
	 * animationType "up" slides the screen down; every other value, including the default "side",
	 * slides it right.
	 */
	private void finishWithAnimation(){
		finish();
		if(animationType.equals("up")){
			overridePendingTransition(R.anim.scale_up, R.anim.slide_out_down);
		}else{
			overridePendingTransition(R.anim.scale_up, R.anim.slide_out_right);
		}
	}
	private void initFromIntent() {
		Intent iin = getIntent();
		Boolean isApi = iin.getBooleanExtra("isApi", false);
		Boolean showTopBar = iin.getBooleanExtra("isTopbar",true);
		isBottomMode = iin.getBooleanExtra("isBottom",false);
		Boolean fromSettings = iin.getBooleanExtra("fromSettings",false);

		// The title extra is ignored when the top bar is hidden.
		String naviTitle = (showTopBar && iin.hasExtra("title"))?iin.getStringExtra("title"):"";
		String openURL = iin.getStringExtra("url");
		animationType = iin.hasExtra("ani")?iin.getStringExtra("ani"):"side";

		String domain = ByappsUtils.getDomainFromUrl(openURL);
		String cookie = "";

		// Only API pages get the saved login cookie, set on the page's domain.
		if(isApi){
			cookie = ByappsUtils.getCookiePref(getApplicationContext(),"cookie");
		}

		Log.d(log_tag, "openURL>>" + openURL);
		Log.d(log_tag, "domain>>" + domain);
		Log.d(log_tag, "isApi>>" + isApi);
		// the cookie value itself is kept out of the log
		Log.d(log_tag, "rcoki>>" + (cookie.equals("") ? "" : "[hidden]"));


		if (!cookie.equals("")) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setCookie(domain, cookie);
		}
		CookieManager.getInstance().flush();
		
		// API pages always use utf-8; other pages use the saved encoding.
		String txtencode= isApi?"utf-8":PrefUtil.getStringPref(appContext, "txtencode", "utf-8");
		String naviColor = PrefUtil.getStringPref(appContext, "navi_set", "");
		String defNaviStr = PrefUtil.getStringPref(appContext, "tabstyle", "");
		// With no saved navigation color, the first "|" field of tabstyle is used; the fallback
		// "#ffffff|default_1" gives "#ffffff".
		if(naviColor.equals("")){
			if(defNaviStr.equals("")) defNaviStr = "#ffffff|default_1";
			naviColor = defNaviStr.split(Pattern.quote("|"))[0];
		}
		
		int badge_news = PrefUtil.getIntPref(appContext, "badge_news", 0);
		int badge_coupon = PrefUtil.getIntPref(appContext, "badge_coupon", 0);
		int badge_push = PrefUtil.getIntPref(appContext, "badge_push", 0);
		Log.d(log_tag, "init_UI: " +
				"\nbadge_news: " + badge_news +
				"\nbadge_coupon: " + badge_coupon +
				"\nbadge_push: " + badge_push);

		// Known feed pages get a menu-specific title and have their unread badge counter reset to
		// 0.
		if(openURL.contains("/API6.1/news_feed.php")){
			String s_def_link = getString(R.string.settings_menu_news);
			String def_link = PrefUtil.getStringPref(appContext, "settings_links", "");

			if(!def_link.equals("")){
				// settings_links entries are split by "{|}" and fields by "{}". The first entry is
				// read as label then URL, and each field replaces the built-in value unless it is
				// empty or "default". For example "Feed{}default" changes only the label. That
				// entry needs both fields.
				String[] sl_arr = def_link.split(Pattern.quote("{|}"));
				if(!sl_arr[0].equals("")){
					String[] arr = sl_arr[0].split(Pattern.quote("{}"));
					if(!arr[0].equals("") && !arr[0].equals("default")) s_def_link = arr[0];
					if(!arr[1].equals("") && !arr[1].equals("default")) openURL = arr[1];

				}
			}
			// A label from settings_menu wins over the settings_links label.
			naviTitle = findMenuLabel("news");
			if(naviTitle.equals("")) naviTitle = s_def_link;

			if(badge_news > 0){
				PrefUtil.putIntPref(appContext, "badge_news", 0);
			}
		}else if(openURL.contains("/API6.1/push_feed.php")){
			naviTitle = getString(R.string.settings_menu_message);
			String t_str = findMenuLabel("pms");
			if(!t_str.equals("")) naviTitle = t_str;

			if(badge_push > 0){
				PrefUtil.putIntPref(appContext, "badge_push", 0);
			}
		}else if(openURL.contains("/API6.1/push_feed_apptalk.php") || openURL.contains("/API6.1/push_feed_detail.php")){
			naviTitle = getString(R.string.settings_menu_message_apptalk);
			String t_str = findMenuLabel("pma");
			if(!t_str.equals("")) naviTitle = t_str;

			if(PrefUtil.getIntPref(appContext, "badge_push_app", 0) > 0){
				PrefUtil.putIntPref(appContext, "badge_push_app", 0);
			}
		}else if(openURL.contains("/API6.1/app_coupon.php")){
			naviTitle = getString(R.string.settings_menu_coupon);
			String t_str = findMenuLabel("coupon");
			if(!t_str.equals("")) naviTitle = t_str;

			if(badge_coupon > 0){
				PrefUtil.putIntPref(appContext, "badge_coupon", 0);
			}

		}

		ImageButton closeButton = findViewById(R.id.closeBtn);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnimation();
			}
		});

		RelativeLayout frameLayout = findViewById(R.id.topBar);
		Button closeTodayBtn = null;
		Button closePopBtn = null;
	
		// A still-empty title falls back to the reward title on reward_list pages, otherwise to
		// the app name.
		if(showTopBar){
			if(naviTitle.equals("")){
				if (openURL.contains("/API6.1/reward_list.php")) {
					naviTitle = getString(R.string.app_point_title);
				} else {
					naviTitle = getString(R.string.app_name);
				}
			}
			topBarTitle = findViewById(R.id.topBartitle);
			topBarTitle.setText(naviTitle);
			topBarTitle.setSelected(true);
			

			if(openURL.contains("/API6.1/push_feed_apptalk.php") || openURL.contains("/API6.1/push_feed_detail.php"))
				frameLayout.setVisibility(View.GONE);

			// "default" is treated as white. A light color gets dark title text and a dark back
			// button, and pure white uses a bottom-line drawable instead of a flat color.
			if(naviColor.equals("default")) naviColor = "#ffffff";
			if(!ByappsUtils.isColorDark(naviColor)){
				topBarTitle.setTextColor(ByappsUtils.getColorCompat(appContext, R.color.text_default));
				closeButton.setBackgroundResource(R.drawable.btn_back_dark);
			}
	
			if(naviColor.equals("#ffffff")){
				frameLayout.setBackgroundResource(R.drawable.line_bg_bottom);
			}else{
				frameLayout.setBackgroundColor(Color.parseColor(naviColor));
			}

		}else{
			frameLayout.setVisibility(View.GONE);
		}
		
		LinearLayout bottomButton = findViewById(R.id.bottomButton);
		// With neither top bar nor bottom menu the page is a popup. The finish popup relabels its
		// button as quit and sets isFinishPopupShown; only app_popup keeps the close-today button.
		if(!showTopBar && !isBottomMode){
			
			bottomButton.setVisibility(View.VISIBLE);
			closeTodayBtn = findViewById(R.id.closeTodayBtn);
			closePopBtn = findViewById(R.id.closePopBtn);
			if(openURL.contains("/API6.1/app_finish_popup.php")){
				isFinishPopupShown = true;
				closePopBtn.setText(getString(R.string.quit));
			}else if(!openURL.contains("/API6.1/app_popup.php")){
				closeTodayBtn.setVisibility(View.GONE);
			}
		}

		// The progress bar is passed to the web view only when a top bar or bottom menu is shown.
		ProgressBar progressBar = (ProgressBar) ((showTopBar)?findViewById(R.id.progress_topbar):findViewById(R.id.progress_horizontal));

		bottomMenu = findViewById(R.id.bottomMenu);
		// The menu order is prev, next, reload, close.
		if(isBottomMode){
			bottomMenu.clearItems();
			bottomMenu.addItem("prev", "", "", 0);
			bottomMenu.addItem("next", "", "", 0);
			bottomMenu.addItem("reload", "", "", 0);
			bottomMenu.addItem("close", "", "", 0);
			bottomMenu.render();
		}else{
			bottomMenu.setVisibility(View.GONE);
		}
		// The top-bar height in pixels, 50dp when the bar is shown, otherwise 0.
		int ch = showTopBar?ByappsUtils.dpToPx(this, 50):0;
		webView = findViewById(R.id.webview);

		// The web view is configured with the chosen views and flags before startUrl is set and
		// the first load begins.
		webView.loadPage("webview", txtencode, (showTopBar || isBottomMode)?progressBar:null, ch, !isApi, bottomMenu, isBottomMode, closeTodayBtn, closePopBtn);
		webView.fromSettings = fromSettings;
		webView.animationType = animationType;
		webView.startUrl = openURL;

		Map<String, String> extraHeaders = new HashMap<>();
		// API pages send "aid=" followed by the user ID, "=" and the auth key; other pages load
		// without extra headers.
		if(isApi) extraHeaders.put("Authorization", "aid="+ByappsUtils.userInfo.getInfo("ID")+"="+ByappsUtils.userInfo.getAuthKey());
		
		if(extraHeaders.size() > 0){
			webView.loadUrl(openURL, extraHeaders);
		}else{
			webView.loadUrl(openURL);
		}

		// An overlay that reports the keyboard opening and closing. While the keyboard is open the
		// bottom menu is hidden, and isKeyboardShown is set for onConfigurationChanged to read.
		KeyboardAwareLayout mKeyboardAwareLayout = new KeyboardAwareLayout(this);
		addContentView(mKeyboardAwareLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mKeyboardAwareLayout.setOnShownKeyboard(new KeyboardAwareLayout.OnKeyboardShownListener() {

			@Override
			public void onKeyboardShown() {
				webView.isKeyboardShown = true;
				if(isBottomMode && bottomMenu.getVisibility() == View.VISIBLE){
					bottomMenu.setVisibility(View.GONE);
				}
			}
		});

		mKeyboardAwareLayout.setOnHiddenKeyboard(new KeyboardAwareLayout.OnKeyboardHiddenListener() {
			@Override
			public void onKeyboardHidden() {
				webView.isKeyboardShown = false;
				if(isBottomMode && bottomMenu.getVisibility() == View.GONE){
					bottomMenu.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * settings_menu entries are split by "{|}" and each entry into key and label by "{}". For
	 * example "news{}Updates{|}pms{}Inbox" with md "pms" returns "Inbox". An empty preference or
	 * no matching key returns "".
	 */
	public String findMenuLabel(String md){
		String result = "";
		String settingsMenu = PrefUtil.getStringPref(appContext, "settings_menu", "");
		if(!settingsMenu.equals("")){
			String[] menu_arr = settingsMenu.split(Pattern.quote("{|}"));
			for(int k = 0;k < menu_arr.length; k++){
				if(!menu_arr[k].equals("")){
					String[] arr = menu_arr[k].split(Pattern.quote("{}"));
					if(arr[0].equals(md)) return arr[1];
				}
			}
		}
		return result;
	}

	public void handleUrl(String url){
		if(url.startsWith("byapps://")){
			if(url.startsWith("byapps://js_")){
				final String jsCode = url.replaceFirst("byapps://js_", "");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.evaluateJavascript(jsCode, null);
					}
				});

			}else if(url.equals("byapps://clearCache")){
				webView.clearCache(true);
				webView.clearWebData(null);
				ToastUtil.show(appContext, getString(R.string.clear_cache));
			}else if(url.equals("byapps://deBug")){
				if(ByappsUtils.isShopPage(appContext, webView.getUrl())){
					WebView.setWebContentsDebuggingEnabled(true);
					ToastUtil.show(appContext, "Debugging Enabled");
				}
			}else{
				String url_str = url.replaceFirst("byapps://", "http://");
				webView.openUrl(url_str, "");
			}
		}else{
			webView.openUrl(url,"");
		}
	}

	public void setTopBarTitle(String str){
		TextView topBarTitle = findViewById(R.id.topBartitle);
		topBarTitle.setText(str);
	}
	
	public void showMessageDialog(Context ctx, String str){
		// The dialog is kept in a field so its button listener can dismiss it.
		messageDialog = new CustomDialog(ctx, ctx.getString(R.string.app_name), str, "", Gravity.CENTER, (ctx.getString(android.R.string.yes)),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						messageDialog.dismiss();
					}
				});
		messageDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		webView.handleActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// Back goes first through the popup's history, then closes the popup through its own
		// script, then walks the main history.
		if(webView.popupWindowOpen && webView.popupWebView.canGoBack()){
			webView.popupWebView.goBack();
		}else if(webView.popupWindowOpen){
			// evaluateJavascript needs KitKat, so older versions run the script through a
			// javascript: URL.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				webView.popupWebView.loadUrl("javascript:self.close();");
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.popupWebView.evaluateJavascript("self.close()", null);
					}
				});
			}
		}else if(webView.canGoBack()){
			// Cleared before going back so the web view can tell history navigation from a new
			// page.
			webView.isNewNavigation = false;
			webView.goBack();
		}else{
			if(!isFinishPopupShown) finishWithAnimation();
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only phones track landscape, taken from rotation 90 or 270.
		if(!ByappsUtils.isTablet(appContext)){
			int screenRotation = getWindowManager().getDefaultDisplay().getRotation();
			if(screenRotation == Surface.ROTATION_90 || screenRotation == Surface.ROTATION_270){
				webView.isLandscape = true;
			}else{
				webView.isLandscape = false;
			}

		}

		// No relayout while the keyboard is open. Otherwise it runs after a 400 ms delay and is
		// posted to the menu view, so it follows the new layout pass.
		if(webView.isKeyboardShown) return;
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run(){
				if(isBottomMode){
					bottomMenu.post(new Runnable() {
						@Override
						public void run() {
							webView.relayoutTabMenu();
						}
					});
				}
			}
		}, 400);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(log_tag, "onCreate");
		
		mThemeType = ByappsUtils.activityRegistry.addActivity(this);

		// set_lang holds language and country joined by "_", for example "ko_KR", and needs both
		// parts.
		String lang= PrefUtil.getStringPref(WebviewActivity.this, "set_lang", "");
		if(!lang.equals("")){
			String[] lang_str = lang.split("_");
			Locale locale = new Locale(lang_str[0], lang_str[1]);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.setLocale(locale);
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
		// Only the first "|" field of status_set is the color, black by default. A light color
		// switches to dark status icons from Marshmallow on.
		String styleStatus = PrefUtil.getStringPref(WebviewActivity.this, "status_set", "");
		if(styleStatus.equals("")) styleStatus = "#000000";
		String[] arr = styleStatus.split(Pattern.quote("|"));

		if(!AppConfig.allowRotation) setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(Color.parseColor(arr[0]));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(!ByappsUtils.isColorDark(arr[0])) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		// The window resizes when the soft keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(R.layout.activity_webview);
		// Assigned before initFromIntent, whose preference reads use appContext.
		appContext = WebviewActivity.this;
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().setAcceptCookie(true);

		initFromIntent();

		dialogContent = getIntent().getStringExtra("dialogContent");
		if(!TextUtils.isEmpty(dialogContent)){
			showMessageDialog(appContext, dialogContent);
		}

	}
	
	@Override
	public void onDestroy() {
		Log.d(log_tag, "onDestroy");
		super.onDestroy();
		// Loading is stopped and both clients cleared before the web view is destroyed; the null
		// field then makes onResume return early.
		webView.stopLoading();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.destroy();
		webView = null;
		finishWithAnimation();
	}

	@Override
	protected void onPause() {
		Log.d(log_tag, "onPause");
		super.onPause();
		webView.onPause();
		// CookieSyncManager is only driven before Lollipop.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			CookieSyncManager.getInstance().stopSync();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		webView.handleRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		if(webView == null) return;
		super.onResume();
		webView.onResume();
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			CookieSyncManager.getInstance().startSync();
		}

		// Coming back to portrait on a phone clears the landscape flag and marks the bottom menu
		// for relayout.
		if(webView.isLandscape && !ByappsUtils.isTablet(appContext)){
			int screenRotation = getWindowManager().getDefaultDisplay().getRotation();
			if(screenRotation == Surface.ROTATION_0 || screenRotation == Surface.ROTATION_180){
				webView.isLandscape = false;
				webView.tabRelayoutPending = true;
			}
		}

		if(webView.tabRelayoutPending){
			webView.tabRelayoutPending = false;
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run(){
					if(isBottomMode){
						bottomMenu.post(new Runnable() {
							@Override
							public void run() {
								webView.relayoutTabMenu();
							}
						});
					}
				}
			}, 400);
		}
		
		// Runs on every resume, before any pending URL is loaded.
		webView.refreshState(false);
		if(!pendingUrl.equals("")){

			if(pendingUrl.equals("reload")){
				webView.reload();
			}else{
				webView.loadUrl(pendingUrl);
			}
			pendingUrl = "";
		}
	}
}
