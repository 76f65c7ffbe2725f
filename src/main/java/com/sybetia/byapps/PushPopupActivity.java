package com.sybetia.byapps;

import android.os.Bundle;

/**
 * The push message shown over the lock screen when it arrives with the screen off
 * (FunPushManager.sendNotification); the same popup as ShowMSGActivity, started with the extras
 * openurl and imgurl.
 */
public class PushPopupActivity extends ShowMSGActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        urlKey = "openurl";
        imgKey = "imgurl";
        setShowWhenLocked(true);
        setTurnScreenOn(true);
        super.onCreate(savedInstanceState);
    }
}
