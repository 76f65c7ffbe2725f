package com.sybetia.byapps;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // Shown only while the app runs in debug mode.
    public static void showDebug(Context context, String msg) {
        // Either the debug flag or an APP_DEV_MODE of "DEV" enables them; the constant comes first
        // so a null mode does not throw.
        if (ByappsApplication.isDebug || "DEV".equals(AppConfig.APP_DEV_MODE)) show(context, msg);
    }
}
