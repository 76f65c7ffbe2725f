package com.sybetia.byapps;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import w.d.i;

/**
 * When the thumbnail fails to load, still shows the retarget notification, only without an icon,
 * so a bad image URL never drops it.
 */
class ImageErrorListener implements Response.ErrorListener {
    final RetargetResponseListener listener;
    final i product;
    final i response;

    ImageErrorListener(RetargetResponseListener listener, i product,
                               i response) {
        this.listener = listener;
        this.product = product;
        this.response = response;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.receiver.showRetargetNotification(listener.context, listener.intent,
                product, this.response, null);
    }
}
