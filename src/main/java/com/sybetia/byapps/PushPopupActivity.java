package com.sybetia.byapps;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * The push message shown over the lock screen when it arrives with the screen off
 * (FunPushManager.sendNotification); the same popup as ShowMSGActivity, started with the extras
 * openurl and imgurl.
 */
public class PushPopupActivity extends ShowMSGActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These keys are set before super.onCreate, so they are in place when
        // ShowMSGActivity.onCreate runs.
        urlKey = "openurl";
        imgKey = "imgurl";
        // From API 27 these activity methods take over from the window flags, which are deprecated
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        super.onCreate(savedInstanceState);
    }
}
