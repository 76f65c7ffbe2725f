/*
 * Volley success callback for a retarget product thumbnail download. It hands the decoded bitmap,
 * together with the product and server response saved at construction, to the receiver's
 * showRetargetNotification, using the context and intent kept by the originating
 * RetargetResponseListener.
 */
package com.sybetia.byapps;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

class ImageLoadListener implements Response.Listener<Bitmap> {
    final RetargetResponseListener listener;
    final JSONObject product;
    final JSONObject response;

    ImageLoadListener(RetargetResponseListener listener, JSONObject product, JSONObject response) {
        this.listener = listener;
        this.product = product;
        this.response = response;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        Log.d(this.listener.receiver.logTag,"a-1");
        listener.receiver.showRetargetNotification(
                listener.context, listener.intent,
                product, this.response, bitmap);
    }
}
