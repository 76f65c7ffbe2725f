/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is passed to MainActivity
 * when an instance exists. Data messages become local notifications only while the stored push
 * agreement state is 1. showNotification reads the fields from the data map, may report receipt to
 * the server's push_checker endpoint, and when an image is wanted fetches it through Volley before
 * calling ByappsUtils.pushManager.sendNotification. The image success and error listeners pass the
 * same fields and differ only in the bitmap, so a failed download still posts a notification
 * without an image.
 */
package com.sybetia.byapps;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFireBaseMessagingService extends FirebaseMessagingService {
    String logTag = "*>MyFireBaseMessagingService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d(logTag, "onNewToken:" + token);

        // A null or empty token is ignored; if MainActivity has no live instance, this method only
        // logs the token.
        if (token != null && !token.equals("")) {
            if (MainActivity.appContext != null) {
                Log.d(logTag, "onNewToken: storeRegistrationId");
                ((MainActivity) MainActivity.appContext).sendPushToken(token);
            } else {
                Log.d(logTag, "onNewToken: mContext is null!");
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(logTag, "onMessageReceived");

        // only data messages are handled, and only while push is enabled
        if (remoteMessage.getData().size() > 0) {
            // Any agreement state other than 1 drops the message without a notification.
            boolean enabled =
                    ByappsUtils.pushManager.getMessageAgreeState() ==
                            1;

            if (enabled) {
                showNotification(remoteMessage, this);
            }
        }


    }

    private void showNotification(RemoteMessage remoteMessage, final Context context) {
        Log.d(logTag, "sendNotification:" + remoteMessage.getData().toString());

        final Map<String, String> data = remoteMessage.getData();
        Log.d(logTag, data.toString());

        String msg_type = data.get("msg_type");
        String imageUrl = data.get("image_url");
        final String msgIdx = data.get("msg_idx");
        String push_back = data.get("push_back");
        Log.d(logTag, "push_back: " + push_back);

        // Stays 0 unless set_time_count is present; for example "30" becomes 30 and is passed
        // through to sendNotification unchanged.
        int time_count = 0;
        if (data.containsKey("set_time_count")) {
            String set_time = data.get("set_time_count");
            time_count = Integer.parseInt(set_time);
        }

        // For this message type, receipt is reported without checking push_back, and the image
        // request is made without checking whether image_url is empty.
        if (msg_type.equals("naverlive")) {
            Log.d(logTag, "naverlive");

            // Built from a constant base plus a fixed path, then passed to sendPushReceiveCheck
            // with action "rv", msgIdx and msg_type.
            String api_url = AppConfig.SERVER_BASE_URL + "/API6.1/push_checker.php";
            if (!TextUtils.isEmpty(api_url)) {
                ByappsUtils.pushManager.sendPushReceiveCheck(context, "rv", msgIdx, msg_type, api_url, true);
            } else {
                Log.d(logTag, "sendPushReceiveCheck: API url null");
            }

            // Copied into a final local because the anonymous listeners can only capture
            // effectively final variables, and time_count is reassigned above.
            final int finalTime_count = time_count;
            com.android.volley.Response.Listener<Bitmap> responseListener = new com.android.volley.Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    ByappsUtils.pushManager.sendNotification(context
                            , data.get("msg_type")
                            , data.get("title")
                            , data.get("notice_title")
                            , data.get("msg")
                            , data.get("popup")
                            , data.get("image_url")
                            , data.get("short_cut")
                            , data.get("text_color")
                            , data.get("msg_idx")
                            , finalTime_count
                            , bitmap
                            , data.get("click_url"));
                }
            };

            com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    ByappsUtils.pushManager.sendNotification(context
                            , data.get("msg_type")
                            , data.get("title")
                            , data.get("notice_title")
                            , data.get("msg")
                            , data.get("popup")
                            , data.get("image_url")
                            , data.get("short_cut")
                            , data.get("text_color")
                            , data.get("msg_idx")
                            , finalTime_count
                            , null
                            , data.get("click_url"));
                }
            };

            // The notification is posted only from one of the two listeners above, so it waits for
            // the image request to finish.
            ByappsUtils.requestImage(context, logTag, imageUrl, responseListener,
                0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, errorListener);
        } else {
            // Other message types report receipt only when push_back is "Y".
            if (push_back.equals("Y")) {
                String api_url = AppConfig.SERVER_BASE_URL + "/API6.1/push_checker.php";
                if (!TextUtils.isEmpty(api_url)) {
                    ByappsUtils.pushManager.sendPushReceiveCheck(context, "rv", msgIdx, msg_type, api_url, true);
                }
            }

            // With no image URL, the notification is posted at once with a null bitmap and no
            // network request is made.
            if (imageUrl == null || imageUrl.equals("")) {
                ByappsUtils.pushManager.sendNotification(context
                        , data.get("msg_type")
                        , data.get("title")
                        , data.get("notice_title")
                        , data.get("msg")
                        , data.get("popup")
                        , data.get("image_url")
                        , data.get("short_cut")
                        , data.get("text_color")
                        , data.get("msg_idx")
                        , time_count
                        , null
                        , data.get("click_url"));
            } else {

                // Same listener pair as in the branch above: success passes the downloaded bitmap,
                // and error passes null so the notification still appears.
                final int finalTime_count = time_count;
                com.android.volley.Response.Listener<Bitmap> responseListener = new com.android.volley.Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        ByappsUtils.pushManager.sendNotification(context
                                , data.get("msg_type")
                                , data.get("title")
                                , data.get("notice_title")
                                , data.get("msg")
                                , data.get("popup")
                                , data.get("image_url")
                                , data.get("short_cut")
                                , data.get("text_color")
                                , data.get("msg_idx")
                                , finalTime_count
                                , bitmap
                                , data.get("click_url"));
                    }
                };

                com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        ByappsUtils.pushManager.sendNotification(context
                                , data.get("msg_type")
                                , data.get("title")
                                , data.get("notice_title")
                                , data.get("msg")
                                , data.get("popup")
                                , data.get("image_url")
                                , data.get("short_cut")
                                , data.get("text_color")
                                , data.get("msg_idx")
                                , finalTime_count
                                , null
                                , data.get("click_url"));
                    }
                };

                // As above, the notification is posted only when the image request calls one of
                // these listeners.
                ByappsUtils.requestImage(context, logTag, imageUrl, responseListener,
                        0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, errorListener);
            }
        }
    }
}
