/*
 * Handles push broadcasts by their "msg_type" extra, in three branches: "retarget_check" runs a
 * server check for the stored retarget item, reminder and popbanner types show a default
 * notification, and every other type is shown as a retarget push after its send number is
 * reported. Each branch is gated by the user's agreement flags from the push manager. When an
 * image URL is present it is fetched through the shared Volley queue first so the notification can
 * carry a bitmap; on failure, or with no URL, the notification is shown without one. Retarget
 * checks continue in RetargetResponseListener, which calls back into showRetargetNotification
 * here.
 */
package com.sybetia.byapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiReceiver extends BroadcastReceiver {

    /**
     * Package-visible so the retarget listeners log under the same tag as this receiver.
     */
    String logTag = "*>NotiReceiver";

    /**
     * Stores the value as a string under a key built from the send number, e.g. send_no 2 and
     * NextTime 3600 give "retarget_time2" = "3600".
     */
    private void saveRetargetTime(Context context,int send_no, int NextTime){
        PrefUtil.putStringPref(context,"retarget_time"+send_no,String.valueOf(NextTime));

    }

    /**
     * Writes the retarget content into the intent's extras, then reads them back and forwards them
     * with the optional bitmap to the push manager. RetargetResponseListener calls it directly
     * when the product has no thumbnail; otherwise ImageLoadListener calls it with the bitmap, or
     * ImageErrorListener with iconbm null.
     */
    final void showRetargetNotification(Context context, Intent intent, JSONObject product, JSONObject responData, Bitmap iconbm){
        String msg = "";
        try {
             // Fills placeholders in "retarget_msg": "#USER#" becomes the stored "NM" user name,
             // or a fixed fallback when that is empty, and "#PRODUCT#" becomes the product title,
             // e.g. "#USER#, #PRODUCT# is back" with name "U" and title "Shoes" gives "U, Shoes is
             // back".
             msg = responData.getString("retarget_msg").replace("#USER#", (ByappsUtils.userInfo.getInfo("NM").equals("")?"고객":ByappsUtils.userInfo.getInfo("NM"))).replace("#PRODUCT#",product.getString("title"));
            Log.d(logTag,"msg:"+msg);

            // An empty product title falls back to the app name, so the notification always has a
            // title.
            if(!TextUtils.isEmpty(product.getString("title"))) {
                intent.putExtra("title", product.getString("title"));
            }else{
                intent.putExtra("title", context.getString(R.string.app_name));
            }
                intent.putExtra("notice_title", "");
                intent.putExtra("msg", msg);
                intent.putExtra("msg_type", "retarget");
                intent.putExtra("popup", "");
                intent.putExtra("image_url", product.getString("thum"));
                intent.putExtra("short_cut", product.getString("link"));
                intent.putExtra("text_color", "");
                // Retarget pushes carry a count of 0 here; onReceive reads this same extra as the
                // send number for other message types.
                intent.putExtra("set_time_count", 0);
                // The server's "push_idx" becomes the message index, or an empty string when
                // blank.
                if(!TextUtils.isEmpty(responData.getString("push_idx")))
                    intent.putExtra("msg_idx", responData.getString("push_idx"));
                else intent.putExtra("msg_idx", "");


        } catch (JSONException e) {
            // A missing JSON key stops filling at that point; the notification is still sent below
            // with whatever extras the intent already holds.
            Log.d(logTag,"efefe:"+e.getMessage());
        }

        String msg_type = "";
        String check_title = "";
        String notice_title = "";
        String push_msg = "";
        String popup = "";
        String image_url ="";
        String short_cut = "";
        String text_color = "";
        String msg_idx = "";
        int set_time_count = 0;

        // Values are read back from the intent's bundle, so extras written above and any others
        // already on the intent both reach sendNotification.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            msg_type = bundle.getString("msg_type");
            check_title = bundle.getString("title");
            notice_title = bundle.getString("notice_title");
            push_msg = bundle.getString("msg");
            popup = bundle.getString("popup");
            image_url = bundle.getString("image_url");
            short_cut = bundle.getString("short_cut");
            text_color = bundle.getString("text_color");
            msg_idx = bundle.getString("msg_idx");
            set_time_count =  bundle.getInt("set_time_count");
        }


        String url = AppConfig.PUSH_CLICK_URL;

        ByappsUtils.pushManager.sendNotification(context, msg_type, check_title, notice_title, push_msg, popup, image_url, short_cut, text_color, msg_idx, set_time_count, iconbm,url);
    }

    /**
     * Reports to the server that retarget push number send_no was received, as a form-encoded
     * POST; the response is only logged and errors are ignored, so display never waits on or
     * depends on this call.
     */
    private void sendPushCheck(final Context context, int send_no){
        final String app_uid = PrefUtil.getStringPref(context, "app_uid", "");
        final String app_lang = ByappsUtils.getLanguageCode(context);

        String url = AppConfig.SERVER_BASE_URL + "/API6.1/push_checker.php";
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag,response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley encodes the getParams map as the POST body; this header states that form
                // encoding.
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map params = new HashMap();
                params.put("app_op", "retarget_push");
                params.put("app_id", "YOUR_APP_ID");
                params.put("app_uid", app_uid);
                params.put("app_os", "android");
                params.put("app_ver", ByappsUtils.getAppVersionName(context));
                params.put("app_lang", app_lang);
                // The int is turned into a string by concatenation, since the params map holds
                // strings.
                params.put("send_no", send_no+"");

                params.put("byapps_core_ver", "6.2.1");

                return params;
            }
        };

        ImageLoaders.getInstance(context).getRequestQueue().add(strReq);
    }


    /**
     * Looks up the stored retarget item by its number and, only when that item's "result" is true,
     * posts its code, weight and product title with device and member identifiers to the check
     * endpoint. The reply goes to RetargetResponseListener, which gets this receiver, the item,
     * the RetargetPush store and the number so it can show the notification and schedule the next
     * item. A false result or a JSON error sends nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void checkRetarget(final Context context, final Intent intent){
        final String app_uid = PrefUtil.getStringPref(context, "app_uid", "");
        final String device_id = PrefUtil.getStringPref(context, "device_id", "");
        final String gaid = PrefUtil.getStringPref(context, "app_gaid", "");

        final String mem_id = PrefUtil.getStringPref(context, "loginID", "");
        final String mem_type = PrefUtil.getStringPref(context, "mem_type", "1");
        final String app_lang = ByappsUtils.getLanguageCode(context);


        // With no stored number the check starts at item 0.
        final int retarget_no = PrefUtil.getIntPref(context, "retarget_no", 0);
        RetargetPush retargetPush = new RetargetPush(context);
        final JSONObject retargetData = retargetPush.getItem(retarget_no);
        Log.d(logTag,"retargetData:"+retargetData.toString());
        Log.d(logTag,"retarget_no:"+String.valueOf(retarget_no));
        try {
            if(retargetData.getBoolean("result")) {
                final String send_code = retargetData.getJSONObject("data").getString("code");
                final String send_weight = retargetData.getJSONObject("data").getString("weight");
                final String product_name = retargetData.getJSONObject("data").getString("title");
                // Same name fallback as in showRetargetNotification, so the server receives the
                // name the message will use.
                final String mem_name = (ByappsUtils.userInfo.getInfo("NM").equals("")?"고객":ByappsUtils.userInfo.getInfo("NM"));


                    String url = AppConfig.SERVER_BASE_URL + "/API6.1/app_retarget_check_v2.php";

                    // Check failures are ignored: no notification is shown and no next item is
                    // scheduled.
                    StringRequest strReq = new StringRequest(Request.Method.POST, url, new RetargetResponseListener(this, retargetData, context, intent, retargetPush, retarget_no), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map headers = new HashMap();
                            headers.put("Content-Type", "application/x-www-form-urlencoded");
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map params = new HashMap();
                            params.put("op", "fetch");
                            params.put("app_id", "YOUR_APP_ID");
                            params.put("app_uid", app_uid);
                            params.put("app_gaid", gaid);
                            params.put("device_id", device_id);
                            params.put("app_os", "android");
                            params.put("app_ver", ByappsUtils.getAppVersionName(context));
                            params.put("app_lang", app_lang);
                            params.put("mem_id", mem_id);
                            params.put("mem_type", mem_type);
                            params.put("send_no", retarget_no + "");
                            params.put("send_code", send_code + "");
                            params.put("send_weight", send_weight + "");
                            params.put("product_name", product_name + "");
                            params.put("mem_name", mem_name + "");
                            params.put("byapps_core_ver", "6.2.1");

                            return params;
                        }
                    };
                    ImageLoaders.getInstance(context).getRequestQueue().add(strReq);

            }
        }catch (JSONException e){

        }
    }

	/**
	 * Expects the intent to carry extras with a "msg_type"; the branch chosen by that value
	 * decides which agreement flags must hold and how the notification is built.
	 */
	@RequiresApi(api = Build.VERSION_CODES.N)
	@Override
    public void onReceive(final Context context, final Intent intent) {
		Bundle extras = intent.getExtras();
		String msg_type = extras.getString("msg_type");

        Log.d(logTag,"onReceive : "+ extras.getString("msg_type"));
        Log.d(logTag,"onReceive msg_type :"+ extras.getString("msg_type"));

        // Both agreement states are ints; only the value 1 counts as agreed.
        int one_pushstatus = ByappsUtils.pushManager.getMessageAgreeState();
        boolean flagAgree = one_pushstatus==1; //푸시 수신 동의 여부
        int one_retarget = ByappsUtils.pushManager.getNotiAgree("retarget");
        boolean flagRetarget = one_retarget==1; //리타겟 수신 동의 여부
        // A retarget check needs both the general push agreement and the retarget flag, since the
        // check shows the retarget push itself.
        if(msg_type.equals("retarget_check")){

            if(flagAgree && flagRetarget){
                checkRetarget(context, intent);
            }
        }else if(msg_type.contains("_reminder") || (msg_type.contains("popbanner"))){
            Boolean isReminderOn = PrefUtil.getBooleanPref(context,"ps_reminder",true); //리마인더 푸쉬 수신 설정 여부

            if(flagAgree && isReminderOn){
                String image_url = extras.getString("image_url");



                // A null or empty URL skips the download and shows the notification without an
                // icon.
                if(image_url != null && !image_url.equals("")) {
                    Response.Listener<Bitmap> bmImageLoadListener = new Response.Listener<Bitmap>() {

                        @Override
                        public void onResponse(Bitmap iconbm){
                            Log.d(logTag,"1");
                            ByappsUtils.showPushNotificationDefault(context, null,intent,iconbm); //기본푸시발송
                        }
                    };

                    Response.ErrorListener bmImageLoadErrorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(logTag,"2");
                            ByappsUtils.showPushNotificationDefault(context, null,intent,null); //기본푸시발송
                        }
                    };

                    // Max width and height 0 tell Volley not to downscale, so the image is decoded
                    // at full size as ARGB_8888; either callback shows the notification, so
                    // exactly one display follows the request.
                    ImageRequest bmImageLoadRequest = new ImageRequest(image_url, bmImageLoadListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, bmImageLoadErrorListener);
                    ImageLoaders.getInstance(context).getRequestQueue().add(bmImageLoadRequest);
                }else{
                    Log.d(logTag,"3");
                    ByappsUtils.showPushNotificationDefault(context,  null,intent,null); //기본푸시발송
                }
            }

        }else if(flagAgree && flagRetarget){ //리타겟 푸시 발송
            // The send number comes from the "set_time_count" extra, defaulting to 0.
            final int send_no = intent.getIntExtra("set_time_count",0);

            final String image_url = extras.getString("image_url");

            // The receipt report is queued before the image fetch and does not depend on whether
            // the notification is shown.
            sendPushCheck(context, send_no);

            if(image_url != null && !image_url.equals("")) {
                Response.Listener<Bitmap> bmImageLoadListener = new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap iconbm){
                        Log.d(logTag,"4");
                        ByappsUtils.showPushNotificationDefault(context, null,intent,iconbm); //기본푸시발송
                    }
                };

                Response.ErrorListener bmImageLoadErrorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(logTag,"5");
                        ByappsUtils.showPushNotificationDefault(context, null,intent,null); //기본푸시발송
                    }
                };

                // Same full-size download as the reminder branch; success passes the bitmap,
                // failure shows the notification without it.
                ImageRequest bmImageLoadRequest = new ImageRequest(image_url, bmImageLoadListener, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, bmImageLoadErrorListener);
                ImageLoaders.getInstance(context).getRequestQueue().add(bmImageLoadRequest);
            }else{
                Log.d(logTag,"6");
                ByappsUtils.showPushNotificationDefault(context,  null,intent,null); //기본푸시발송
            }


        }

	}

}
