/*
 * Volley error callback for a retarget product thumbnail download. When the image request fails,
 * it still shows the retarget notification without a bitmap, through the receiver held by the
 * given RetargetResponseListener, using the product and server response saved at construction.
 */
package com.sybetia.byapps;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

class ImageErrorListener implements Response.ErrorListener {
    final RetargetResponseListener listener;
    final JSONObject product;
    final JSONObject response;

    ImageErrorListener(RetargetResponseListener listener, JSONObject product,
                               JSONObject response) {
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
