/*
 * Holds one process-wide Volley RequestQueue. It is created lazily on the first getInstance call
 * and returned by every later call.
 */
package com.sybetia.byapps;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class ImageLoaders {
    private static ImageLoaders instance;
    private final RequestQueue requestQueue;

    private ImageLoaders(Context context) {
        // The application context is kept rather than the caller's, so the static instance does
        // not keep an activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized ImageLoaders getInstance(Context context) {
        if (instance == null) instance = new ImageLoaders(context);
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
