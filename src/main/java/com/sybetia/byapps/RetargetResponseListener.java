/*
 * Handles the server's reply to a retarget check started by NotiReceiver.checkRetarget, keeping
 * what the follow-up needs: the receiver, the stored retarget item, context, intent, the
 * RetargetPush store and the item's number. Result 1 shows the product notification, after a
 * thumbnail download through ImageLoadListener or ImageErrorListener when a thumbnail URL exists,
 * and schedules the next item. Result 2 only schedules the next item; any other result logs the
 * server's message.
 */
package com.sybetia.byapps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import org.json.JSONException;
import org.json.JSONObject;

class RetargetResponseListener implements Response.Listener<String>{
    final NotiReceiver receiver;
    final JSONObject checkData;
    final Context context;
    final Intent intent;
    final RetargetPush retargetPush;
    final int retargetNo;

    RetargetResponseListener(NotiReceiver receiver, JSONObject retargetData,
                             Context context, Intent intent,
                             RetargetPush retargetPush, int retarget_no) {
        this.receiver = receiver;
        checkData = retargetData;
        this.context = context;
        this.intent = intent;
        this.retargetPush = retargetPush;
        retargetNo = retarget_no;
    }

    @Override
    public void onResponse(String response) {
        Log.d(receiver.logTag,"response:"+response);
        try {
            // Malformed JSON or a missing key is logged and ends handling, so nothing is shown or
            // scheduled.
            final JSONObject responData = new JSONObject(response);
            final int resultRetarget = responData.getInt("result");
            Log.d(receiver.logTag,"result:"+resultRetarget);
            if(responData.getInt("result")==1) {
                Log.d(receiver.logTag,checkData.toString());

                final JSONObject product = checkData.getJSONObject("data");
                if (!product.getString("thum").equals("")) {
                    Response.Listener<Bitmap> bmImageLoadListener = new ImageLoadListener(this, product, responData); //내부 이미지 로드
                    Response.ErrorListener bmImageLoadErrorListener = new ImageErrorListener(this, product, responData);//내부 오류 이미지


                    // Full-size download; either image callback then shows the notification, with
                    // or without the bitmap.
                    ImageRequest bmImageLoadRequest = new ImageRequest(product.getString("thum"), bmImageLoadListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, bmImageLoadErrorListener);
                    ImageLoaders.getInstance(context).getRequestQueue().add(bmImageLoadRequest);
                } else {
                    receiver.showRetargetNotification(context, intent, product, responData, null);
                }

                // Scheduling happens right after the image request is queued, not after it
                // completes, and only for a positive "next_retarget_time".
                if(responData.getInt("next_retarget_time")>0) {

                    // The server value is multiplied by 3600, e.g. 24 gives 86400.
                    int next_retarget_time = responData.getInt("next_retarget_time") * 60 * 60;

                    // The next item is the current number plus one, e.g. item 0 schedules item 1.
                    retargetPush.setNextTarget(retargetNo + 1, next_retarget_time);
                }
            }else if(responData.getInt("result")==2) {

                if(responData.getInt("next_retarget_time")>0) {

                    // For result 2 the delay is the fixed value 10, whatever positive value the
                    // server sent.
                    int next_retarget_time = 10;
                    retargetPush.setNextTarget(retargetNo + 1, next_retarget_time);

                }
            }else{

                Log.d(receiver.logTag,responData.getString("message"));
            }
        } catch (JSONException e) {
            Log.d(receiver.logTag,"jsonexception:"+e.getMessage());
        }
    }
}
