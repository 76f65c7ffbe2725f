/*
 * Reads its intent extras once in onCreate, turning absent ones into empty strings, and loads the
 * banner image through the shared Volley queue. Three targets close the screen. The image closes
 * it after reporting the click and opening the link. The message closes it after storing today's
 * date. The surrounding container closes it without any other action.
 */
package com.sybetia.byapps;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;
import com.sybetia.byapps.binding.BannerBinding;

/**
 * The popup banner of the start (app_popup.php) and of the exit (app_finish_popup.php): the image
 * imgurl; a tap opens openurl in the main screen and reports the click through
 * MainActivity.postPopupClick; "오늘 하루 보지 않기" stores today in pref notToday (start banner) or
 * notToday_rp (exit banner), which MainActivity reads before showing it again.
 */
public class PopBannerRollingActivity extends AppCompatActivity {

    private String openIdx = "";
    private String openUrl = "";
    private String apiUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BannerBinding binding = BannerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        openIdx = extra("openidx");
        openUrl = extra("openurl");
        apiUrl = extra("apiurl");

        // The bitmap cache lives only as long as this screen. LruCache counts entries by default,
        // so it holds at most 4 images.
        final LruCache<String, Bitmap> cache = new LruCache<>(4);
        ImageLoader imageLoader = new ImageLoader(ImageLoaders.getInstance(this).getRequestQueue(), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
        binding.image.setImageUrl(extra("imgurl"), imageLoader);
        binding.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBanner();
            }
        });
        binding.message.setText(getString(R.string.not_today));
        binding.message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeToday();
            }
        });
        binding.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    private void openBanner() {
        // The main screen is reached through its static appContext. If that is null, nothing is
        // reported or opened and the banner just closes.
        MainActivity main = (MainActivity) MainActivity.appContext;
        if (main != null) {
            main.postPopupClick(openIdx, apiUrl);
            // An empty openurl still reports the click but opens nothing.
            if (!openUrl.equals("")) main.openUrl(openUrl);
        }
        finish();
    }

    private void closeToday() {
        // The pref key is chosen from the api URL. One containing app_finish_popup marks the exit
        // banner; any other, including an empty one, marks the start banner.
        String key = apiUrl.contains("app_finish_popup") ? "notToday_rp" : "notToday";
        PrefUtil.putStringPref(this, key, ByappsUtils.getTodayDate());
        finish();
    }
}
