/*
 * Sets up the app-wide helpers once at process start and counts started activities, so other code
 * can ask whether the app is in the foreground or background. The counter rises on each activity
 * start and falls on each stop.
 */
package com.sybetia.byapps;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

public class ByappsApplication extends Application {
    // True while the start sequence runs; MainActivity sets it false when done.
    public static boolean isRunning = true;
    public static boolean isDebug = false;
    // Where the user came in from: "pop_<idx>", "push_<idx>", "retarget_<ts>".
    public String entryCode = "";
    public int rotation = 0;
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // These are assigned before any activity is created, since Application.onCreate runs
        // first.
        ByappsUtils.userInfo = new LoginManager(this);
        ByappsUtils.pushManager = new FunPushManager(this);
        ByappsUtils.retargetPush = new RetargetPush(this);
        ByappsUtils.activityRegistry = new ActivityRegistry();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O, hence the version check.
            ByappsUtils.pushManager.createChannels(this, true, true, true);
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) { startedActivities++; }
            public void onActivityStopped(Activity a) { startedActivities--; }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    public String getAppState() {
        // The count is above zero while any activity is between onStart and onStop. During a
        // switch between activities, the next one starts before the previous one stops, so the
        // state stays foreground.
        return startedActivities > 0 ? "foreground" : "background";
    }
}
