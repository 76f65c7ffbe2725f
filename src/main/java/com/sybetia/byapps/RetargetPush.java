/*
 * Keeps a list of retargeting items, one per product code, and uses it to schedule a retargeting
 * notice. The list is stored in preferences through PrefUtil. Each item is ranked by a numeric key
 * built from its accumulated weight, the weight of its latest add, and the seconds elapsed since
 * this instance was created. The constructor starts an asynchronous settings request and loads the
 * saved timings, list and notice number. addRetargetItem and removeItem edit and save the list,
 * and getItem picks the Nth-ranked item. trigger and setNextTarget call scheduleAlarm, which
 * cancels any pending alarm and then either sets a local alarm or posts the ranked items to the
 * server, depending on appTargetType. That field and appTargetTime are filled by the settings
 * response, so scheduling that runs before the response arrives uses their defaults of 1 and 0.
 */
package com.sybetia.byapps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RetargetPush {
    String tag = "*>FunRetargetPush";
    Context context;
    JSONObject retargetList;
    /**
     * Epoch seconds at construction; addRetargetItem measures each item's "tm" from this origin.
     */
    Long startTime;
    /**
     * Selects the delivery path in scheduleAlarm: 1 sets a local alarm to NotiReceiver, 2 posts to
     * the server, and any other value schedules nothing.
     */
    int appTargetType = 1;
    /**
     * Only "Y" enables adding items and scheduling; any other value turns both off.
     */
    String retargetEnabled = "N";
    /**
     * Delay in seconds for each notice, keyed "TM1" to "TM3". The constructor stores all three
     * keys, so unboxing them in scheduleAlarm finds a value.
     */
    HashMap<String, Integer> targetTimes = new HashMap<>();
    /**
     * Which notice (1 to 3) comes next; it picks both the delay and the ranked item to send.
     */
    int retargetNo = 1;
    /**
     * Server override of the delay, in seconds; 0 means the stored delay in targetTimes is used.
     */
    int appTargetTime = 0;

    Handler handler;

    public RetargetPush(Context context) {
        Log.d(tag, "RetargetPush:" + context.toString());
        this.context = context;
        // Runs first but completes later on the Volley queue, so the fields it sets are still at
        // their defaults when the constructor returns.
        fetchBasicSettings(context);
        startTime = System.currentTimeMillis() / 1000;//java에서 현재 시각을 구할 때 long 타입 사용
        retargetList = new JSONObject();
        // TM1 is stored in hours and converted to seconds (for example, "24" becomes 86400). TM2
        // and TM3 are already in seconds.
        targetTimes.put("TM1", ByappsUtils.parseIntSafe(PrefUtil.getStringPref(context, "retarget_time", "0")) * 3600);
        targetTimes.put("TM2", ByappsUtils.parseIntSafe(PrefUtil.getStringPref(context, "retarget_time2", "0")));
        targetTimes.put("TM3", ByappsUtils.parseIntSafe(PrefUtil.getStringPref(context, "retarget_time3", "0")));
        retargetEnabled = PrefUtil.getStringPref(context, "retarget", "N");
        Log.d(tag, "myn:" + retargetEnabled);
        // loadSavedData also restores retargetNo as a side effect. Unparsable JSON leaves
        // retargetList as the empty object created above.
        String jsonString = loadSavedData();
        if (!jsonString.equals("")) {
            try {
                retargetList = new JSONObject(jsonString);
            } catch (JSONException e) {
                Log.d(tag, e.getMessage());
            }
        }//if
    }

    private String loadSavedData() {
        // Restores the notice number together with the list, so the pair saved by saveData comes
        // back consistent.
        retargetNo = PrefUtil.getIntPref(context, "retarget_no", 1);
        String json = PrefUtil.getStringPref(context, "RetargetData", "");
        return json;
    }

    private void saveData() {
        // The list and the notice number are always written together, so a reload sees matching
        // values.
        PrefUtil.putStringPref(context, "RetargetData", retargetList.toString());
        PrefUtil.putIntPref(context, "retarget_no", retargetNo);
    }

    private void fetchBasicSettings(Context context) {
        Log.i(tag, "sendRetargetBasic : " + AppConfig.SERVER_BASE_URL + "/API6.1/app_retarget_basic.php");
        Log.i(tag, "sendRetargetBasic : YOUR_APP_ID");
        final Map<String, String> map = new HashMap<>();
        map.put("op", "basic");
        map.put("app_id", "YOUR_APP_ID");
        // The request body comes from getParams (app_op and app_id). The map built above is not
        // attached to the request.
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST,
                AppConfig.SERVER_BASE_URL + "/API6.1/app_retarget_basic.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(tag, "response:" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            Log.i(tag, "result:" + json.getInt("result"));
                            // These logging reads run before the result check, so a response that
                            // lacks either key throws here and leaves both fields unchanged.
                            Log.i(tag, "result:" + json.getInt("app_target_time"));
                            Log.i(tag, "result:" + json.getInt("app_target_type"));
                            // A result other than 1 clears the server delay, which makes
                            // scheduleAlarm fall back to targetTimes. The target type is taken
                            // from the response in either case.
                            if (json.getInt("result") == 1) {
                                appTargetTime = json.getInt("app_target_time");
                            } else {
                                appTargetTime = 0;
                            }
                            appTargetType = json.getInt("app_target_type");
                        } catch (JSONException e) {
                            Log.i(tag, "jsonexception:" + e.getMessage());
                        }
                    }//response
                }
                , new com.android.volley.Response.ErrorListener() {
            // Network errors are ignored, so the fields keep their previous values.
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
            }//error
        }//listener
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app_op", "retarget_push");
                params.put("app_id", "YOUR_APP_ID");
                return params;
            }

        };

        ImageLoaders.getInstance(context).getRequestQueue().add(request);
    }//fetch basic

    //서버 푸시 발송
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void sendServerRetarget(final Context ctx) {
        Log.i(tag, "sendRetargetServer : " + AppConfig.SERVER_BASE_URL + "/API6.1/app_retarget_check_server.php");
        Log.i(tag, "sendRetargetServer : YOUR_APP_ID");
        final String appUid = PrefUtil.getStringPref(ctx, "app_uid", "");
        final String deviceId = PrefUtil.getStringPref(ctx, "device_id", "");
        final String appGaid = PrefUtil.getStringPref(ctx, "app_gaid", "");
        final String memId = PrefUtil.getStringPref(ctx, "loginID", "");
        final String memType = PrefUtil.getStringPref(ctx, "mem_type", "1");
        final String appLang = ByappsUtils.getLanguageCode(ctx);

        // The new instance reloads the saved list and notice number from preferences, and it also
        // sends its own settings request.
        final RetargetPush mngr = new RetargetPush(ctx);
        // The item is chosen by this instance's retargetNo, not by the reloaded one. With an empty
        // list, getItem returns an empty "data" object, the getString calls below throw, and the
        // catch at the end sends nothing.
        JSONObject mList = mngr.getItem(retargetNo);
        Log.i(tag, "sendRetargetServer : " + mList.toString());


        //알림번호에 따른 정보 추출
        Integer notiNum = retargetNo;
        Log.i(tag, "sendRetargetServer retarget_no:" + String.valueOf(notiNum));
        final Integer mNoti = notiNum;
        String gCode = "";
        String gWeight = "";
        String gTitle = "";
        try {
            gCode = mList.getJSONObject("data").getString("code");
            gWeight = mList.getJSONObject("data").getString("weight");
            gTitle = mList.getJSONObject("data").getString("title");

            // getItem fills gaps with the top item: with one saved item, all three lists are that
            // item; with two, the third is the top item. So codes can repeat, for example "A,B,A".
            JSONObject nList1 = mngr.getItem(1);
            JSONObject nList2 = mngr.getItem(2);
            JSONObject nList3 = mngr.getItem(3);

            String code1 = nList1.getJSONObject("data").getString("code");
            String weight1 = nList1.getJSONObject("data").getString("weight");
            String title1 = nList1.getJSONObject("data").getString("title");

            String code2 = nList2.getJSONObject("data").getString("code");
            String weight2 = nList2.getJSONObject("data").getString("weight");
            String title2 = nList2.getJSONObject("data").getString("title");

            String code3 = nList3.getJSONObject("data").getString("code");
            String weight3 = nList3.getJSONObject("data").getString("weight");
            String title3 = nList3.getJSONObject("data").getString("title");

            final String pCode = code1 + "," + code2 + "," + code3;
            final String pWeight = weight1 + "," + weight2 + "," + weight3;
            final String pTitle = title1 + "," + title2 + "," + title3;

            // An empty "NM" value is replaced by the fixed fallback name "고객".
            final String memName = ByappsUtils.userInfo.getInfo("NM").equals("") ? "고객" : ByappsUtils.userInfo.getInfo("NM");

            final String push_type = "server";
            Map<String, String> map = new HashMap<>();
            map.put("push_type", push_type);
            map.put("send_no", "" + mNoti);
            map.put("send_code", "" + gCode);
            map.put("send_weight", "" + gWeight);
            map.put("product_name", "" + gTitle);
            map.put("product_code", "" + pCode);
            map.put("product_weight", "" + pWeight);
            map.put("product_name_array", "" + pTitle);
            map.put("app_id", "YOUR_APP_ID");
            map.put("app_uid", appUid);
            map.put("mem_id", memId);
            map.put("mem_type", memType);
            map.put("app_gaid", appGaid);
            map.put("device_id", deviceId);
            map.put("app_os", "aos");
            map.put("app_ver", ByappsUtils.getAppVersionName(ctx));
            map.put("app_lang", appLang);
            map.put("mem_name", "" + memName);


            // This logged map mirrors the body that getParams builds below. getParams reads the
            // app version again each time it is called.
            Log.i(tag, "sendRetargetServer params : " + map);
            final String finalGCode = gCode;
            final String finalGWeight = gWeight;
            final String finalGTitle = gTitle;

            // The values are copied into final locals above because the anonymous request class
            // can only capture effectively final variables.
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST,
                    AppConfig.SERVER_BASE_URL + "/API6.1/app_retarget_check_server.php",
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i(tag, "sendRetargetServer response:" + response);
                            try {
                                JSONObject json = new JSONObject(response);
                                Log.i(tag, "sendRetargetServer result : " + json.getInt("result"));
                            } catch (JSONException e) {
                                Log.i(tag, "sendRetargetServer jsonexception:" + e.getMessage());
                            }
                        }//response
                    }
                    , new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                }//error
            }//listener
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    return params;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("push_type",push_type);
                    params.put("send_no", "" + mNoti);
                    params.put("send_code", "" + finalGCode);
                    params.put("send_weight", "" + finalGWeight);
                    params.put("product_name", "" + finalGTitle);
                    params.put("product_code", "" + pCode);
                    params.put("product_weight", "" + pWeight);
                    params.put("product_name_array", "" + pTitle);
                    params.put("app_id", "YOUR_APP_ID");
                    params.put("app_uid", appUid);
                    params.put("mem_id", memId);
                    params.put("mem_type", memType);
                    params.put("app_gaid", appGaid);
                    params.put("device_id", deviceId);
                    params.put("app_os", "aos");
                    params.put("app_ver", ByappsUtils.getAppVersionName(ctx));
                    params.put("app_lang", appLang);
                    params.put("mem_name", "" + memName);
                    return params;
                }
            };

            ImageLoaders.getInstance(ctx).getRequestQueue().add(request);

        } catch (JSONException e) {
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.N)
    private void scheduleAlarm() {
        Log.i(tag, "retargetPush(리타겟 알람 설정) : " + retargetNo);
        Log.i(tag, "retargetPush(mYN) : " + retargetEnabled);
        Log.i(tag, "retargetPush(mList1) : " + retargetList.toString());

        try {
            // Returning here skips cancelAlarm as well, so disabling the feature through
            // updateSettings alone leaves an existing alarm pending.
            if (retargetEnabled.equals("Y")) {
            } else {
                return;
            }
            if (retargetList == null) {
                return;
            }

            Log.i(tag, "retargetPush(mList2) : " + retargetList.toString());
            // Cancelling first keeps at most one retarget alarm pending, because the PendingIntent
            // below uses the same component and request code 1001.
            cancelAlarm();

            //예절시간
            Boolean manner = PrefUtil.getBooleanPref(context, "ps_etiquette", true);
            //현재시간
            long nowTime = System.currentTimeMillis();

            // 알람 매니저 획득
            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // 리시버에게 알람을 요청하는 인텐트
            Intent i = new Intent(context, NotiReceiver.class);
            i.putExtra("msg_type", "retarget_check");
            // Request code 1001 and the NotiReceiver target must match cancelAlarm. Extras do not
            // take part in PendingIntent matching, so the cancel there finds this one.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1001, i, PendingIntent.FLAG_IMMUTABLE);


            //몇차 알림인지에 따라서 알람 설정
            int tm = retargetNo == 1 ? targetTimes.get("TM1") : retargetNo == 2 ? targetTimes.get("TM2") : targetTimes.get("TM3");
            Log.i(tag, "retargetPush(itime) : " + tm);
            Log.i(tag, "retargetPush(app_target_type) : " + appTargetType);
            handler = new Handler(Looper.getMainLooper());
            handler.removeCallbacksAndMessages(null);
            if (appTargetType == 1) {
                // A zero or negative stored delay stops scheduling even when the server supplied
                // its own delay.
                if (tm <= 0) {
                    return;
                }

                // 서버에서 받은 app_target_time(초)이 있으면 그 값을 우선 사용
                int interval;
                if (appTargetTime == 0) {
                    // The delay is converted from seconds to milliseconds in an int. For example,
                    // 86400 s becomes 86,400,000 ms. The int range allows up to 2,147,483 s before
                    // it wraps.
                    interval = tm * 1000;
                } else {
                    interval = appTargetTime * 1000;
                }
                long triggerTime = nowTime + interval;
                if (manner) {
                    // With etiquette on (the default is true), the trigger time goes through
                    // pushManager.shiftToMorningRandom before it is used.
                    triggerTime = ByappsUtils.pushManager.shiftToMorningRandom(triggerTime);
                }

                // The init request is sent before the alarm is set, whether or not the alarm ends
                // up being set.
                sendRetargetInit(context);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and above, no alarm is set when exact alarms cannot be scheduled.
                    // The init request has already been sent by then.
                    if (ByappsUtils.canScheduleExactAlarm(context)) {
                        Log.i(tag, tag + "retargetPush(interval) : " + interval);
                        Log.i(tag, tag + "retargetPush(trigger_time) : " + triggerTime);
                        mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pi);
                    }
                } else {
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
                }
            }
            //푸시발송 : 앱스서버
            else if (appTargetType == 2) {
                if (tm <= 0) {
                    return;
                }//if

                // In this branch no alarm is set. The server request is sent at once, and the
                // computed trigger times are not passed on.
                if (appTargetTime == 0) {
                    int interval = tm * 1000;
                    long triggerTime = nowTime + interval;
                    if (manner) {
                        ByappsUtils.pushManager.shiftToMorningRandom(triggerTime);
                    }

                    sendServerRetarget(context);
                } else {
                    int interval = appTargetTime * 1000;
                    long triggerTime = nowTime + interval;
                    if (manner) {
                        ByappsUtils.pushManager.shiftToMorningRandom(triggerTime);
                    }

                    sendServerRetarget(context);
                }
            }

        } catch (Exception e) {
            // Any failure, including a missing TM key or system-service errors, ends scheduling
            // without rethrowing.
            e.printStackTrace();
            return;
        }
    }


    private void sendRetargetInit(Context context) {

        final String appUid = PrefUtil.getStringPref(context, "app_uid", "");
        // The language code is looked up here but not sent; the body contains only the fields in
        // getParams.
        ByappsUtils.getLanguageCode(context);
        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(Request.Method.POST,
                AppConfig.SERVER_BASE_URL + "/API6.1/app_retarget_init.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(tag, response);
                    }
                }
                , new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
            }//error
        }//listener
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app_id", "YOUR_APP_ID");
                params.put("app_os", "aos");
                params.put("app_uid", appUid);
                params.put("etiquette", "retarget_push");
                params.put("retarget_set", "retarget_push");

                return params;
            }

        };
        ImageLoaders.getInstance(context).getRequestQueue().add(request);
    }

    private void cancelAlarm() {
        Log.d(tag, "리타겟 알람 제거");
        try {
            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // 설정되어 있는 알람 찾기
            Intent i = new Intent(context, NotiReceiver.class);
            // This rebuilds a PendingIntent equal to the one in scheduleAlarm (same receiver and
            // code 1001). Cancelling it in AlarmManager and then the PendingIntent itself removes
            // the pending alarm and the cached intent.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1001, i, PendingIntent.FLAG_IMMUTABLE);


            //AlarmManager중지
            mAlarmManager.cancel(pi);
            //PendingIntent를 중지
            pi.cancel();
        } catch (Exception e) {
        }

    }

    /**
     * Merges one item, given as JSON with at least "code" and "weight", into the list under its
     * code, then saves. It returns the stored item, or an empty object when the feature is off.
     */
    public JSONObject addRetargetItem(String objJson) {
        Log.d(tag, "Add:" + objJson);
        JSONObject mItem = new JSONObject();
        if (retargetEnabled.equals("Y")) {
        } else {
            // When disabled, nothing is saved and the empty object tells the caller nothing was
            // added.
            return mItem;
        }
        if (!objJson.equals("")) {
            try {
                long curTime = System.currentTimeMillis() / 1000;
                //jsonstring를 jsonobject로 만들어서
                mItem = new JSONObject(objJson);

                // "gtype" keeps the weight of this add alone, before the weight is accumulated
                // below.
                mItem.put("gtype", mItem.getInt("weight"));
                // The 10000 offset gives tm at least five digits. For example, 5 s after
                // construction gives 10005, which keeps the key's digit layout steady.
                mItem.put("tm", (curTime - startTime + 10000));

                String code = mItem.getString("code");
                if (retargetList.has(code)) {
                    // Re-adding a code sums the weights: a previous 2 plus a new 3 gives 5. The
                    // put below then replaces the old entry.
                    Integer prevWeight = retargetList.getJSONObject(code).getInt("weight");
                    mItem.put("weight", (prevWeight + mItem.getInt("weight")));
                }
                Integer weight = mItem.getInt("weight") + 100;


                // The sort key is built from decimal digits: (weight + 100), then gtype, then tm.
                // For example, weight 3, gtype 3 and tm 10005 give "103" + "3" + "10005" =
                // 103310005. Minus signs are stripped so Long.valueOf sees digits only.
                String keyText = String.valueOf(weight) + String.valueOf(mItem.getInt("gtype")) + String.valueOf(mItem.getInt("tm"));
                String keyDigits = keyText.replaceAll("-", "");
                // A long, as the key passes Integer range once tm has six digits (a day after this
                // instance was created) or the weights have grown.
                Long key = Long.valueOf(keyDigits);
                mItem.put("key", key);
                retargetList.put(code, mItem);
            } catch (JSONException e) {
                // A parse failure is only logged. The partly built item is returned, and the list
                // is saved unchanged.
                Log.d(tag, e.getMessage());
            }
        }
        // Saving also runs for an empty input string, which rewrites the current list and number.
        saveData();
        return mItem;
    }

    //초기화
    public void reset() {
        resetState(true);
    }

    public void resetState(boolean doReset) {
        // The notice number goes back to 1 in memory. With doReset false, saveData is skipped, so
        // the stored number stays at its old value until the next save.
        retargetNo = 1;
        if (doReset) {
            retargetList = new JSONObject();
            saveData();
        }
        // The alarm is cancelled in both cases, so even a soft reset leaves nothing pending.
        cancelAlarm();
    }

    public void removeItem(String code) {
        String key = "";
        if (retargetList.length() > 0) {
            try {
                //검색
                JSONObject list = new JSONObject(retargetList.toString());
                Iterator<?> itr = list.keys();
                for (; itr.hasNext(); ) {
                    key = (String) itr.next();
                    if (key.equals(code)) {
                        retargetList.remove(key);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        saveData();
    }

    //재조합
    @RequiresApi(api = Build.VERSION_CODES.N)
    public JSONObject getItem(int retKey) {
        // Returns {result, data} for the retKey-th item in descending key order. result stays
        // false and data stays empty when no item matches.
        Log.i(tag, "retargetPush(mList) NotiReceiver " + retargetList.toString());
        JSONObject mItem = new JSONObject();
        try {
            mItem.put("result", false);
            mItem.put("data", new JSONObject());
            if (retargetList.length() < 0) {
                return mItem;
            }
            Integer idx = 0;
            //key들을 정렬해서 조합한다.
            List<Long> keys = new ArrayList<>();
            JSONObject list = new JSONObject();
            Iterator<?> itr = retargetList.keys();
            for (; itr.hasNext(); ) {
                String key = (String) itr.next();
                JSONObject temp = (JSONObject) retargetList.get(key);
                keys.add(temp.getLong("key"));
                // Items are re-indexed by their numeric key. Two items with equal keys collapse
                // into one entry here but appear twice in the sorted keys.
                list.put(String.valueOf(temp.getLong("key")), retargetList.get(key));
            }
            // Sorting in descending numeric order puts the highest key first. For example,
            // 103310005 comes before 102210020. A key with more digits always ranks above one with
            // fewer.
            keys.sort(Collections.reverseOrder());


            // When fewer items exist than the requested notice number needs, notices 2 and 3 fall
            // back to the top item. For example, one item and retKey 2 returns that item.
            if (retargetList.length() == 1 && retKey == 2) {
                Log.i(tag, "retargetPush(mList) retarget_no 2 " + retKey);
                mItem.put("result", true);
                mItem.put("data", list.getJSONObject(String.valueOf(keys.get(0))));

            } else if ((retargetList.length() == 1 || retargetList.length() == 2) && retKey == 3) {
                Log.i(tag, "retargetPush(mList) retarget_no 3 " + retKey);
                mItem.put("result", true);
                mItem.put("data", list.getJSONObject(String.valueOf(keys.get(0))));
            } else {
                for (Long key : keys) {
                    Log.i(tag, "retargetPush(mList) retarget_no " + idx);
                    Log.i(tag, "retargetPush(mList) retarget_no 1 " + retKey);
                    // retKey is 1-based: retKey 2 with three items returns the second-highest key.
                    // A retKey below 1 or above the item count matches nothing.
                    if (idx + 1 == retKey) {
                        mItem.put("result", true);
                        mItem.put("data", list.getJSONObject(String.valueOf(keys.get(idx))));
                        break;
                    }
                    idx++;
                }
            }
        } catch (JSONException e) {
        }
        return mItem;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void updateSettings(String yn, int time) {
        Log.d(tag, "retargetReset:" + time);
        // Both values change in memory only. Nothing is saved and nothing is rescheduled until
        // trigger or setNextTarget runs.
        retargetEnabled = yn;
        // The time here is in hours and is converted to seconds, matching how the constructor
        // reads TM1.
        targetTimes.put("TM1", time * 3600);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void trigger() {
        // The alarm is scheduled from the current in-memory state. It depends on the server
        // settings response having arrived if the server delay or type is meant to apply.
        scheduleAlarm();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void setNextTarget(int no, int time) {
        Log.d(tag, "setNextTarget:" + no);
        retargetNo = no;
        // The time is stored in seconds as given, with no hours conversion, even for no 1. The
        // preference key is "retarget_time" + no. The constructor reads back "retarget_time2" and
        // "retarget_time3", but reads TM1 from "retarget_time".
        targetTimes.put("TM" + no, time);
        PrefUtil.putStringPref(context, "retarget_time" + no, String.valueOf(time));
        // The new notice number is saved before scheduling, so a later instance, including the one
        // built in sendServerRetarget, reloads it.
        saveData();
        scheduleAlarm();
    }
}
