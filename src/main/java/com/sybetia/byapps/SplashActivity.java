package com.sybetia.byapps;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * The start screen that MainActivity opens over itself: the splash image saved by
 * MainActivity.loadSplash (pref newsplash, files/splash.png or files/splash.gif), shown for
 * splash_showtime seconds, then closed with the splash_ani animation after starting
 * MainActivity.checkPushAgree.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView splashImage = findViewById(R.id.splashImage);
        String splashPath = PrefUtil.getStringPref(this, "newsplash", "");
        File splashFile = new File(splashPath);
        // An empty pref or a file that no longer exists leaves the image view as the layout
        // defines it.
        if (!splashPath.equals("") && splashFile.exists()) {
            // GIFs go through Glide so they animate; any other file is decoded as one still
            // bitmap.
            if (splashPath.endsWith(".gif")) {
                Glide.with(this).asGif().load(splashFile).into(splashImage);
            } else {
                splashImage.setImageBitmap(BitmapFactory.decodeFile(splashPath));
            }
        }
        int showTime = PrefUtil.getIntPref(this, "splash_showtime", 2);
        // A negative splash_showtime is clamped to 0; the default of 2 gives a 2000 ms delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                closeSplash();
            }
        }, Math.max(showTime, 0) * 1000L);
    }

    private void closeSplash() {
        // The delayed call may arrive after this screen is already finishing; then the main screen
        // is not asked again.
        if (isFinishing()) return;
        // the start is over: while the main screen is still behind the splash (stopped), it asks
        // for the notice and the push consent
        if (MainActivity.appContext instanceof MainActivity) ((MainActivity) MainActivity.appContext).checkPushAgree();
        finish();
        // overridePendingTransition follows finish so that it sets this screen's closing
        // animation; "N" or an empty pref means none.
        String splashAni = PrefUtil.getStringPref(this, "splash_ani", "");
        if (splashAni.equals("") || splashAni.equals("N")) {
            overridePendingTransition(R.anim.noani, R.anim.noani);
        } else {
            overridePendingTransition(R.anim.noani, R.anim.fade_out);
        }
    }

    @Override
    public void onBackPressed() {
        // the splash closes on its own
    }
}
