/*
 * Manages push notifications on one device: it stores and reports agreement state per notification
 * type, builds and posts notifications from push payloads, and reports agreement, receipt and
 * statistics to the server. Agreement is kept in preferences, "message" under its own key and
 * other types under "ps_" plus the type, and is always read together with the system's app and
 * channel switches through isNotiAllowed. sendNotification is the main path: it fills two custom
 * layouts, picks a channel and notification id, posts the notification, then may schedule a
 * reminder alarm, log a retarget view and start popup activities. The two agreement dialogs share
 * one dialog field, so only one of them can be open at a time. Server calls are fire-and-forget
 * posts whose callbacks update topics, points or on-screen messages.
 */
package com.sybetia.byapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FunPushManager {
    /**
     * The only dialog this class shows; askPushAgree and showRetargetAgreeDialog both skip
     * creating a new dialog while this one is showing.
     */
    private CustomDialog mCustomDialog;

    private final String LOG_TAG = "*>FunPush";
    private Context mContext;
    /**
     * Raw JSON text read from preferences in the constructor; setNotiSettings saves to preferences
     * but never updates this field, so it keeps the value from construction time.
     */
    public String notiSettings = "";
    private int pushMode = 1;
    /**
     * Working copy of the per-type settings object; setNotiSettings merges into it and saves it
     * back under "notiSettings".
     */
    private JSONObject jNotiSettings;

    public FunPushManager(Context context) {
        Log.d(LOG_TAG, "FunPush Start");
        mContext = context;

        // Starts empty so that a missing or unparsable stored value still leaves a usable object;
        // a JSONException here keeps the empty one.
        jNotiSettings = new JSONObject();
        notiSettings = PrefUtil.getStringPref(mContext, "notiSettings", "");
        if (!notiSettings.equals("")) {
            try {
                jNotiSettings = new JSONObject(notiSettings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the same size as the input, with corners of radius pixels
     * made transparent; the input bitmap is left unchanged.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, int pixels) {
        Bitmap roundBitmap;

        roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888); // 배경 투명처리
        Canvas canvas = new Canvas(roundBitmap);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = (float) pixels;


        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // Only the alpha of this rounded shape matters: SRC_IN below keeps the source bitmap's
        // colours where the destination is opaque, so the grey itself never shows.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // With SRC_IN each bitmap pixel survives only inside the rounded rectangle just drawn; the
        // corners stay at the transparent ARGB(0,0,0,0) cleared above.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return roundBitmap;
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDateTime(long timeInMillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(timeInMillis);
    }

    /**
     * Removes a posted notification by the id it was given to notify; sendNotification puts its
     * notification id into the reminder intent as "reminder_tag".
     */
    public void cancelNotification(int reminderId) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(reminderId);
    }

    // 기기 푸시 설정 동의 요청 다이얼로그
    public void askPushAgree(final ActivityResultLauncher<Intent> launcher) {
        Log.d(LOG_TAG, "askPushAgree");
        Log.d(LOG_TAG, "*>FunPush ::: push_type askPushAgree :::" + PrefUtil.getStringPref(mContext, "push_type", ""));
        if (!PrefUtil.getStringPref(mContext, "push_type", "").equals("custom")) {
            String todayDate = ByappsUtils.getTodayDate();
            // The dialog is built on MainActivity.appContext rather than mContext, so it needs
            // that activity context to be set.
            Context context = MainActivity.appContext;

            // Read once, when the dialog is built; the agree button keeps this value for as long
            // as the dialog stays open.
            boolean pushEnabled = isNotiAllowed("message");

            Log.d(LOG_TAG, "mCustomDialog == null:" + (mCustomDialog == null));
            // Only opens a new dialog when none is showing, so repeated calls do not stack
            // dialogs.
            if (mCustomDialog == null || (mCustomDialog != null && !mCustomDialog.isShowing())) {

                mCustomDialog = new CustomDialog(context, context.getString(R.string.app_name), String.format(context.getString(R.string.push_agree), context.getString(R.string.app_name)),
                        Gravity.CENTER, context.getString(R.string.agree), context.getString(R.string.disagree),
                        new View.OnClickListener() { // 동의
                            @Override
                            public void onClick(View v) {
                                if (pushEnabled) {
                                    // Storing today's date on both answers records that the
                                    // question was asked today.
                                    PrefUtil.putStringPref(context, "pushAgreeCheckDate", todayDate);

                                    // The message answer goes to the "message" preference through
                                    // setMessageAgree, not to "ps_message", and then to the server
                                    // with an empty op.
                                    ByappsUtils.pushManager.setMessageAgree(true);

                                    // message agree
                                    ByappsUtils.pushManager.sendPushAgreeOp("", "1");

                                    mCustomDialog.dismiss();
                                } else {
                                    // With system notifications off, agreeing cannot take effect
                                    // yet, so the user is sent to the system settings instead and
                                    // the dialog stays open.
                                    Intent intent;

                                    // Below Android O there are no notification channels, so the
                                    // general app details page is opened; from O on the app's own
                                    // notification page is opened.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                                    } else {
                                        intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                                    }

                                    launcher.launch(intent);
                                }
                            }
                        },
                        new View.OnClickListener() { // 비동의
                            @Override
                            public void onClick(View v) {
                                PrefUtil.putStringPref(context, "pushAgreeCheckDate", todayDate);

                                ByappsUtils.pushManager.setMessageAgree(false);

                                // message disagree
                                ByappsUtils.pushManager.sendPushAgreeOp("", "0");

                                mCustomDialog.dismiss();
                            }
                        }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        MainActivity activity = (MainActivity) MainActivity.appContext;
                        if (activity != null) {
                            activity.addShortcutIfNeeded();
                        }
                    }
                });

                mCustomDialog.show();
            }
        }
    }

    // 타겟팅 사용 동의 요청 다이얼로그
    public void showRetargetAgreeDialog(final ActivityResultLauncher<Intent> launcher) {
        // Unlike askPushAgree, this dialog has no push_type check and no dismiss listener, and its
        // negative button uses the platform cancel label.
        ByappsUtils.getTodayDate();
        Context context = MainActivity.appContext;

        // channel on/off
        String retargetChannel = "retarget";

        // Looks only at the "retarget" channel, so the agree button works when the app and that
        // channel are both allowed.
        final boolean retargetEnabled = ByappsUtils.pushManager.isNotiAllowed(retargetChannel);

        if (mCustomDialog == null || (mCustomDialog != null && !mCustomDialog.isShowing())) {

            mCustomDialog = new CustomDialog(context, context.getString(R.string.app_name), String.format(context.getString(R.string.push_agree), context.getString(R.string.app_name)),
                    Gravity.CENTER, context.getString(R.string.agree), context.getString(android.R.string.cancel),
                    new View.OnClickListener() { // 동의
                        @Override
                        public void onClick(View view) {
                            if (retargetEnabled) {
                                // notification agree
                                setNotiAgree("retarget", true);

                                // retarget agree
                                ByappsUtils.pushManager.sendPushAgreeOp("retarget", "1");

                                mCustomDialog.dismiss();
                            } else {
                                Intent intent;

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                                } else {
                                    // From Android O on, the settings page for the "retarget"
                                    // channel itself is opened, so the user lands on the one
                                    // switch that needs turning on.
                                    intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, "retarget");
                                }

                                launcher.launch(intent);
                            }
                        }
                    },
                    new View.OnClickListener() { // 비동의
                        @Override
                        public void onClick(View view) {
                            // notification disagree
                            setNotiAgree("retarget", false);

                            // retarget disagree
                            ByappsUtils.pushManager.sendPushAgreeOp("retarget", "0");

                            mCustomDialog.dismiss();
                        }
                    });

            mCustomDialog.show();
        }
    }

    // 기기 푸시 설정 동의 요청
    public void openPushSettings(String channel, final ActivityResultLauncher<Intent> launcher) {
        Log.d(LOG_TAG, "callbackPushEnable");

        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
        } else {
            // Any channel other than empty or "message" opens that channel's page.
            if (!channel.equals("") && !channel.equals("message")) {
                intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel);
            } else {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
            }
        }

        launcher.launch(intent);
    }

    /**
     * Returns 1 when the stored "ps_" flag is true, 0 when false, and 2 when the system blocks the
     * type, whatever the flag says. An unset flag counts as agreed, so a fresh install reads 1 for
     * an allowed channel. For example, ps_retarget true with the retarget channel switched off
     * gives 2.
     */
    public int getNotiAgree(String type) {
        boolean value = PrefUtil.getBooleanPref(mContext, "ps_" + type, true);
        int result = (value) ? 1 : 0;
        // etiquette, message, retarget 동의 상태 체크
        if (!(type.equals("etiquette") || ByappsUtils.pushManager.isNotiAllowed(type))) {
            result = 2;
        }

        Log.d(LOG_TAG, "getNotiAgree: ps_" + type + ": " + result);
        return result;
    }

    /**
     * Reads the separate "message" preference, defaulting to not agreed, so it is independent of
     * getNotiAgree("message"), which reads "ps_message" with a default of agreed.
     */
    public int getMessageAgreeState() {
        int result = 0;

        String type = "message";
        boolean prefValue = PrefUtil.getBooleanPref(mContext, type, false);
        boolean systemEnabled = isNotiAllowed(type);

        // Result table: not agreed gives 0 whatever the system says; agreed gives 1 when the
        // system allows "message" and 2 when it blocks it.
        if (systemEnabled) {
            if (prefValue) {
                result = 1;
            }
        } else {
            if (prefValue) {
                result = 2;
            }
        }

        return result;
    }

    /**
     * Agreeing cannot be stored while the system blocks the type; the value is forced to false
     * except for "etiquette", which has no channel to check.
     */
    public void setNotiAgree(String type, boolean value) {
        if (!(ByappsUtils.pushManager.isNotiAllowed(type) || ("ps_" + type).equals("ps_etiquette"))) {
            value = false;
        }
        PrefUtil.putBooleanPref(mContext, "ps_" + type, value);

        Log.d(LOG_TAG, "setNotiAgree: ps_" + type + ": " + value);
    }

    /**
     * Takes a JSON object whose values are objects keyed by type, overwrites each value's "on"
     * from the current agreement and merges it into jNotiSettings. Keys not in the input keep
     * their old entries.
     */
    public void setNotiSettings(String jSettings) {
        Log.d(LOG_TAG, "setNotiSettings:" + jSettings);

        try {
            // An empty string skips the merge but still saves jNotiSettings as it is.
            if (!jSettings.equals("")) {
                JSONObject settingJson = new JSONObject(jSettings);

                Iterator<?> settingJsonKeys = settingJson.keys();
                while (settingJsonKeys.hasNext()) {
                    String settingJsonKey = (String) settingJsonKeys.next();

                    // Both 0 and 2 become "0", so a type the system blocks shows as off even when
                    // the user agreed.
                    int result = getNotiAgree(settingJsonKey);

                    // getJSONObject throws when a value is not an object; the catch then skips the
                    // save below, so keys merged before it stay only in memory.
                    settingJson.getJSONObject(settingJsonKey).put("on", (result == 1) ? "1" : "0");

                    jNotiSettings.put(settingJsonKey, settingJson.getJSONObject(settingJsonKey));
                }
            }

            PrefUtil.putStringPref(mContext, "notiSettings", jNotiSettings.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setMessageAgree(boolean value) {
        PrefUtil.putBooleanPref(mContext, "message", value);
    }

    // Re-reads each held setting's "on" from the current agreement state.
    public void refresh() {
        // Feeds jNotiSettings back into setNotiSettings; this works because setNotiSettings reads
        // each value out of the parsed copy before putting it back.
        setNotiSettings(jNotiSettings.toString());
    }

    public void setTokenRegistered(boolean registered) {
        PrefUtil.putBooleanPref(mContext, "token_registered", registered);
    }

    /**
     * Moves a time that falls in the 21:00–08:00 quiet window out of it and returns other times
     * unchanged. An evening time an hour or more ahead is pulled back to 20:50 on the same date
     * while that is still ahead. For example, 22:30 becomes 20:50 that day.
     */
    public long shiftOutOfQuietHours(long setTime) {

        // Both the HH:mm check and the date-only formats below use the default time zone, and so
        // does Timestamp.valueOf, so the shift is in local wall-clock time.
        Date date = new Date(setTime);

        SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String comparisonTime = simpleDate.format(date);

        if (ByappsUtils.isTimeBetween("21:00", "08:00", comparisonTime)) {
            long now = System.currentTimeMillis();
            // diff is how far ahead the target is; it is only used in the evening branch.
            long diff = setTime - now;

            if (ByappsUtils.isTimeBetween("21:00", "23:59", comparisonTime)) {
                simpleDate = new SimpleDateFormat("yyyy-MM-dd 20:50:00.0", Locale.getDefault());
                // If the time is past or less than an hour away, or 20:50 that day has passed,
                // moving it to 20:50 would land before now. Instead it is pushed 4 hours later and
                // checked again. For example, 21:30 becomes 01:30, which the morning branch then
                // moves to 08:10.
                if (diff <= 0 || diff < 60000 * 60 || Timestamp.valueOf(simpleDate.format(date)).getTime() <= now) {
                    setTime += 60000 * 240;
                    return shiftOutOfQuietHours(setTime);
                }
            } else {
                // A time from 00:00 to 08:00 is moved to 08:10 on its own date, which is later
                // that morning; for example, 03:00 becomes 08:10.
                simpleDate = new SimpleDateFormat("yyyy-MM-dd 08:10:00.0", Locale.getDefault());
            }

            // Keeps the date of the original time and replaces only the clock part with the fixed
            // time chosen above.
            setTime = Timestamp.valueOf(simpleDate.format(date)).getTime();
        }

        return setTime;
    }

    /**
     * Moves a time between 21:00 and 08:00 to 08:mm with mm random from 0 to 58, and returns any
     * other time unchanged. An evening time first gets 4 hours added so that the next date is
     * used; for example, 22:15 becomes 02:15 the next day, then 08:mm that day. An early-morning
     * time keeps its date.
     */
    public long shiftToMorningRandom(long setTime) {
        Date date = new Date(setTime);

        SimpleDateFormat simpleDate = new SimpleDateFormat("HHmm", Locale.getDefault());
        // HHmm read as a number makes the ranges simple compares; "0730" becomes 730 and "2215"
        // becomes 2215.
        int comparisonTime = ByappsUtils.parseIntSafe(simpleDate.format(date));

        if (comparisonTime >= 2100 && comparisonTime <= 2359) {
            String randomMin = String.valueOf((int) (Math.random() * 59));

            simpleDate = new SimpleDateFormat("yyyy-MM-dd 08:" + randomMin + ":00.0", Locale.getDefault());

            setTime += 60000 * 240;
            setTime = Timestamp.valueOf(simpleDate.format(new Date(setTime))).getTime();
        } else if (comparisonTime >= 0 && comparisonTime < 800) {
            String randomMin = String.valueOf((int) (Math.random() * 59));

            simpleDate = new SimpleDateFormat("yyyy-MM-dd 08:" + randomMin + ":00.0", Locale.getDefault());

            setTime = Timestamp.valueOf(simpleDate.format(date)).getTime();
        }

        return setTime;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannels(Context context, boolean vibrateEnabled, boolean receiveEnabled, boolean lightEnabled) {
        Log.d(LOG_TAG, "createChannel");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("sybetia", context.getString(R.string.settings_menu_push_detail)));

        // message
        NotificationChannel messageChannel = new NotificationChannel("message", context.getString(R.string.settings_menu_message), NotificationManager.IMPORTANCE_HIGH);
        messageChannel.setDescription(context.getString(R.string.push_agree_txt));
        messageChannel.setGroup("sybetia");

        if (vibrateEnabled) {
            messageChannel.enableVibration(true);
            // The first value is a delay, then on and off periods in milliseconds, so this pattern
            // gives two pulses.
            messageChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
        } else {
            messageChannel.enableVibration(false);
        }
        if (receiveEnabled) {
            // Only receiveEnabled sets the sound explicitly, using the device's default
            // notification sound with no audio attributes.
            messageChannel.setSound(sound, null);
        }
        if (lightEnabled) {
            messageChannel.enableLights(true);
            messageChannel.setLightColor(Color.RED);
        } else {
            messageChannel.enableLights(false);
        }
        messageChannel.setShowBadge(true);
        // Message content is shown in full on the lock screen, retarget content is hidden behind a
        // private version, and reminders are not shown on it at all.
        messageChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        notificationManager.createNotificationChannel(messageChannel);


        // retarget
        NotificationChannel retargetChannel = new NotificationChannel("retarget", context.getString(R.string.settings_menu_retarget), NotificationManager.IMPORTANCE_HIGH);
        retargetChannel.setDescription(context.getString(R.string.retarget_agree_txt));
        retargetChannel.setGroup("sybetia");

        if (vibrateEnabled) {
            retargetChannel.enableVibration(true);
            // Three pulses instead of two make retarget alerts feel different from messages.
            retargetChannel.setVibrationPattern(new long[]{100, 200, 100, 200, 100, 200});
        } else {
            retargetChannel.enableVibration(false);
        }
        if (receiveEnabled) {
            retargetChannel.setSound(sound, null);
        }
        if (lightEnabled) {
            retargetChannel.enableLights(true);
            retargetChannel.setLightColor(Color.BLUE);
        } else {
            retargetChannel.enableLights(false);
        }
        retargetChannel.setShowBadge(true);
        retargetChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        notificationManager.createNotificationChannel(retargetChannel);

        // reminder
        NotificationChannel reminderChannel = new NotificationChannel("reminder", context.getString(R.string.settings_menu_reminder), NotificationManager.IMPORTANCE_MIN);
        reminderChannel.setDescription(context.getString(R.string.reminder_agree_txt));
        reminderChannel.setGroup("sybetia");

        reminderChannel.enableVibration(false);
        reminderChannel.enableLights(false);
        reminderChannel.setShowBadge(false);
        reminderChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

        notificationManager.createNotificationChannel(reminderChannel);

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isChannelEnabled(String channelId) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

        if (channel == null) return false;
        return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    //푸쉬 체크
    public boolean isNotiAllowed(String channel) {
        // The app-wide switch is checked first; only when it is on does the channel switch decide,
        // and below Android O the channel is ignored.
        boolean allowed = NotificationManagerCompat.from(mContext).areNotificationsEnabled();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && allowed) {
            allowed = isChannelEnabled(channel);
        }

        return allowed;
    }

    public void sendNotification(Context context, String open_type,
                                 String title, String notice_title, String msg, String popup, String imgurl, String openurl, String text_color,
                                 String msg_idx, int RTN, Bitmap bitmap, String url) {
        Log.d(LOG_TAG, "sendNotification");
        // #USER# is replaced with the user's NM info, or with a fixed fallback word when that is
        // empty.
        if (title.contains("#USER#")) {
            title = title.replace("#USER#", (ByappsUtils.userInfo.getInfo("NM").equals("") ? "고객" : ByappsUtils.userInfo.getInfo("NM")));
        }
        if (msg.contains("#USER#")) {
            msg = msg.replace("#USER#", (ByappsUtils.userInfo.getInfo("NM").equals("") ? "고객" : ByappsUtils.userInfo.getInfo("NM")));
        }

        // Only an exact "retarget" type gets tracking parameters. The cart page gets "?rtn="
        // directly, while other URLs get "?" or "&" as needed; for example, "shop/item?id=7" with
        // RTN 5 becomes "shop/item?id=7&from=byapps_retarget_service&byapps_no=5".
        if (open_type.equals("retarget")) {
            if (!openurl.equals("")) {
                if (openurl.contains("/API6.1/app_retarget_cart.php")) {
                    openurl += "?rtn=" + RTN;
                } else {
                    openurl += openurl.contains("?") ? "&" : "?";
                    openurl += "from=byapps_retarget_service&byapps_no=" + RTN;
                }
            }
        }
        if (title == null || title.equals("")) title = context.getString(R.string.app_name);

        String[] tmpColor = null;

        // text_color carries text and background colours as "TEXT|BACKGROUND" hex, such as
        // "FFFFFF|000000". Pattern.quote is needed because a bare "|" in a regex is alternation
        // and would split between every character.
        if (!text_color.equals("")) {
            String REGEX = "|";
            tmpColor = text_color.split(Pattern.quote(REGEX));
        }


        Boolean isNotifyEnabled = true;

        // Etiquette comes back as 1 or 0 only, since getNotiAgree never gives 2 for it. The
        // reminder value can be 2, and the checks below need exactly 1.
        int ps_etiquette = getNotiAgree("etiquette"); // on=1, off=0
        int ps_reminder = getNotiAgree("reminder");

        // 에티켓 시간
        if (ps_etiquette == 1) {
            String etiquette_time = "21:00~08:00";

            String REGEX = "~";
            String[] arrayEtiquette = etiquette_time.split(Pattern.quote(REGEX));

            // Inside the fixed 21:00~08:00 window the notification is still posted; only the popup
            // activity and, below Android O, the vibrate and sound defaults are dropped.
            if (ByappsUtils.isTimeBetween(arrayEtiquette[0], arrayEtiquette[1], "")) {
                isNotifyEnabled = false;
            }
        }

        Boolean isPopupEnabled = isNotifyEnabled;

        // the ringer-mode condition can never hold, so sound always follows isNotifyEnabled
        Boolean isSoundEnabled = (!isNotifyEnabled && isNotifyEnabled
                && ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
                ? Boolean.FALSE : isNotifyEnabled;

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("openurl", openurl);
        intent.putExtra("openType", open_type);
        intent.putExtra("pushCheckIdx", msg_idx);
        intent.putExtra("click_url", url);

        Log.d(LOG_TAG, "openurl:" + openurl + " | openType:" + open_type + " | pushCheckIdx:" + msg_idx + " | click_url:" + url);

        // Each message normally gets its own id so notifications pile up; all retarget types share
        // id 2 and popbanner uses 3, so a new one replaces the previous one of the same kind.
        int notification_id = ByappsUtils.getTimeStampInt();

        if (open_type.startsWith("retarget")) notification_id = 2;
        else if(open_type.equals("popbanner")) notification_id = 3;

        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions. FLAG_UPDATE_CURRENT
        // gives a reused request code this message's extras, so the tap opens this message's URL.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notification_id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = ByappsUtils.drawableToBitmap(context.getDrawable(R.mipmap.ic_launcher));// large Icon

        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.noti_style);
        RemoteViews notificationLayoutExpanded = new RemoteViews(context.getPackageName(), R.layout.noti_big_style);

        if (!text_color.equals("")) {
            // "RRGGBB" hex minus 0x1000000 gives an opaque ARGB color
            int textColor = Integer.parseInt(tmpColor[0], 16) - 0x1000000;
            // For example, "000000" gives 0 - 0x1000000 = 0xFF000000, opaque black, and "FFFFFF"
            // gives -1, opaque white. Both parts must be present and valid hex, or parseInt or the
            // array access throws.
            int bgColor = Integer.parseInt(tmpColor[1], 16) - 0x1000000;

            // Set Style - small
            notificationLayout.setTextColor(R.id.push_from, textColor);
            notificationLayout.setTextColor(R.id.push_time, textColor);
            notificationLayout.setTextColor(R.id.push_title, textColor);
            notificationLayout.setTextColor(R.id.push_message, textColor);
            notificationLayout.setTextColor(R.id.push_notice, textColor);
            notificationLayout.setInt(R.id.push_pannel, "setBackgroundColor", bgColor);

            // Set Style - big
            notificationLayoutExpanded.setTextColor(R.id.push_from, textColor);
            notificationLayoutExpanded.setTextColor(R.id.push_time, textColor);
            notificationLayoutExpanded.setTextColor(R.id.push_title, textColor);
            notificationLayoutExpanded.setTextColor(R.id.push_message, textColor);
            notificationLayoutExpanded.setInt(R.id.push_pannel, "setBackgroundColor", bgColor);
            notificationLayoutExpanded.setInt(R.id.noti_big_leftView, "setBackgroundColor", bgColor);
            notificationLayoutExpanded.setInt(R.id.noti_big_rightView, "setBackgroundColor", bgColor);
            notificationLayoutExpanded.setInt(R.id.noti_big_bottomView, "setBackgroundColor", bgColor);
        }


        // Small View
        notificationLayout.setTextViewText(R.id.push_from, context.getString(R.string.app_name));
        notificationLayout.setTextViewText(R.id.push_time, ByappsUtils.getCurrentTimeLabel());
        notificationLayout.setTextViewText(R.id.push_title, title);
        notificationLayout.setTextViewText(R.id.push_message, msg);

        // A notice title takes the message's place in the collapsed view; the expanded view always
        // shows the message.
        if (!TextUtils.isEmpty(notice_title)) {
            notificationLayout.setViewVisibility(R.id.push_notice, View.VISIBLE);
            notificationLayout.setTextViewText(R.id.push_notice, notice_title);
            notificationLayout.setViewVisibility(R.id.push_message, View.GONE);
        } else {
            notificationLayout.setViewVisibility(R.id.push_notice, View.GONE);
            notificationLayout.setViewVisibility(R.id.push_message, View.VISIBLE);
        }


        // Big View
        notificationLayoutExpanded.setTextViewText(R.id.push_from, context.getString(R.string.app_name));
        notificationLayoutExpanded.setTextViewText(R.id.push_time, ByappsUtils.getCurrentTimeLabel());
        notificationLayoutExpanded.setTextViewText(R.id.push_title, title);
        notificationLayoutExpanded.setTextViewText(R.id.push_message, msg);


        // set once the notification is posted: an image that comes later posts it again with the image
        final Runnable[] repost = new Runnable[1];
        // Three cases: a supplied bitmap is used at once, an image URL is fetched later, and
        // otherwise the app icon stays in place of an image. The expanded view gets a copy with
        // corners rounded to a 50-pixel radius.
        if (bitmap != null) {
            notificationLayout.setViewVisibility(R.id.push_icon, View.GONE);
            notificationLayout.setViewVisibility(R.id.push_img, View.VISIBLE);

            notificationLayoutExpanded.setViewVisibility(R.id.push_img, View.VISIBLE);

            notificationLayout.setImageViewBitmap(R.id.push_img, bitmap);
            notificationLayoutExpanded.setImageViewBitmap(R.id.push_img, toRoundedBitmap(bitmap, 50));
        } else if (!TextUtils.isEmpty(imgurl)) {

            // The image is fetched asynchronously, so these callbacks change the layouts after
            // this method has continued on; a notification already posted is posted again.
            ByappsUtils.requestImage(context, LOG_TAG, imgurl, new Response.Listener<Bitmap>() {

                @Override
                public void onResponse(Bitmap response) {
                    notificationLayout.setViewVisibility(R.id.push_icon, View.GONE);
                    notificationLayout.setViewVisibility(R.id.push_img, View.VISIBLE);

                    notificationLayoutExpanded.setViewVisibility(R.id.push_img, View.VISIBLE);

                    notificationLayout.setImageViewBitmap(R.id.push_img, response);
                    notificationLayoutExpanded.setImageViewBitmap(R.id.push_img, toRoundedBitmap(response, 50));
                    // If the image arrives before the notification is posted, repost[0] is still
                    // null and the first build already picks up the changed layouts.
                    if (repost[0] != null) repost[0].run();
                }

            }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // No repost follows here, so a notification already posted keeps the layout it
                    // was built with.
                    notificationLayout.setViewVisibility(R.id.push_icon, View.VISIBLE);
                    notificationLayout.setViewVisibility(R.id.push_img, View.GONE);
                    notificationLayoutExpanded.setViewVisibility(R.id.push_img, View.GONE);
                }
            });
        } else {
            notificationLayout.setViewVisibility(R.id.push_icon, View.VISIBLE);
            notificationLayout.setViewVisibility(R.id.push_img, View.GONE);
            notificationLayoutExpanded.setViewVisibility(R.id.push_img, View.GONE);
        }


        //최신폰 레이아웃 조정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationLayout.setViewVisibility(R.id.push_topLayout, View.GONE);
            notificationLayoutExpanded.setViewLayoutMargin(R.id.noti_big_topLayout, RemoteViews.MARGIN_LEFT, ByappsUtils.dpToPx(context, 0), 0);
            notificationLayoutExpanded.setViewLayoutMargin(R.id.noti_big_contentLayout, RemoteViews.MARGIN_LEFT, ByappsUtils.dpToPx(context, 0), 0);
            notificationLayoutExpanded.setViewLayoutMargin(R.id.noti_big_contentLayout, RemoteViews.MARGIN_RIGHT, ByappsUtils.dpToPx(context, 0), 0);
            notificationLayout.setViewLayoutMargin(R.id.push_icon, RemoteViews.MARGIN_RIGHT, ByappsUtils.dpToPx(context, 0), 0);
            // -2 is WRAP_CONTENT and unit 0 is pixels, so the expanded image takes its natural
            // height.
            notificationLayoutExpanded.setViewLayoutHeight(R.id.push_img, -2, 0);
            notificationLayout.setViewLayoutMargin(R.id.push_contentLayout, RemoteViews.MARGIN_BOTTOM, ByappsUtils.dpToPx(context, 0), 0);
            // With custom colours, the collapsed content is inset by 12 dp and the expanded side
            // and bottom views are shown so that the background colour forms a frame.
            if (!TextUtils.isEmpty(text_color)) {
                notificationLayout.setViewLayoutMargin(R.id.push_contentLayout, RemoteViews.MARGIN_LEFT, ByappsUtils.dpToPx(context, 12), 0);
                notificationLayoutExpanded.setViewVisibility(R.id.noti_big_leftView, View.VISIBLE);
                notificationLayoutExpanded.setViewVisibility(R.id.noti_big_rightView, View.VISIBLE);
                notificationLayoutExpanded.setViewVisibility(R.id.noti_big_bottomView, View.VISIBLE);
            } else {
                notificationLayout.setViewLayoutMargin(R.id.push_contentLayout, RemoteViews.MARGIN_LEFT, ByappsUtils.dpToPx(context, 0), 0);
            }
        }

        // Any open_type starting with "retarget" uses the retarget channel; everything else,
        // notices included, uses "message", so the channel's own settings decide sound and
        // vibration.
        final String CHANNEL_ID = (open_type.startsWith("retarget")) ? "retarget" : "message";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           Notification.Builder notificationBuilder = new Notification.Builder(context, CHANNEL_ID);

            // On Android 12 and later the expanded header is hidden as well, and the timestamp is
            // shown explicitly because the hidden layout header no longer shows it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                notificationLayoutExpanded.setViewVisibility(R.id.noti_big_topLayout, View.GONE);
                notificationBuilder
                        .setLargeIcon(largeIcon)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setShowWhen(true)
                        .setContentIntent(contentIntent)
                        .setOnlyAlertOnce(false);
            } else {
                notificationBuilder
                        .setLargeIcon(largeIcon)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setOnlyAlertOnce(false);
            }

            // From Android 13 on a dedicated small icon is used and the collapsed text block loses
            // its top and bottom margins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                notificationBuilder.setSmallIcon(R.drawable.icon_small_icon);

                notificationLayout.setViewLayoutMargin(R.id.push_textLayout, RemoteViews.MARGIN_TOP, ByappsUtils.dpToPx(context, 0), 0);
                notificationLayout.setViewLayoutMargin(R.id.push_textLayout, RemoteViews.MARGIN_BOTTOM, ByappsUtils.dpToPx(context, 0), 0);
            } else {
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            }

            // A "notice" type asks for a full-screen intent, which the system may show at once
            // instead of as a heads-up notification.
            if (open_type.equals("notice")) {
                notificationBuilder.setFullScreenIntent(contentIntent, true);
            }

            notificationBuilder.setCustomContentView(notificationLayout);
            notificationBuilder.setCustomBigContentView(notificationLayoutExpanded);


            // The picture style needs a ready bitmap and Android Q or later; in every other case a
            // text style is used, and with a notice title the collapsed text becomes that title
            // while the expanded text is the message.
            if (bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
                bigPictureStyle
                        .setBigContentTitle(title)
                        .setSummaryText(msg)
                        .bigPicture(bitmap);
                notificationBuilder.setStyle(bigPictureStyle);
            } else {
                Notification.BigTextStyle bigStyle = new Notification.BigTextStyle();

                notificationBuilder.setContentText(msg);

                if (!TextUtils.isEmpty(notice_title)) {
                    notificationBuilder.setContentText(notice_title);
                    bigStyle.bigText(msg);
                }

                notificationBuilder.setStyle(bigStyle);
            }

            Notification notification = notificationBuilder.build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with the same id replaces the notification in place.
            notificationManager.notify(notification_id, notification);
            final int postedId = notification_id;
            // Stored only after the first post, for the image callback to use; the rebuild sets
            // setOnlyAlertOnce(true) so that the update does not sound or vibrate a second time.
            repost[0] = new Runnable() {
                @Override
                public void run() {
                    notificationManager.notify(postedId, notificationBuilder.setOnlyAlertOnce(true).build());
                }
            };
        } else {
            // Below Android O there are no channels, so maximum priority and the defaults bits set
            // below decide how loudly it alerts.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(notice_title)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent);

            if (open_type.equals("notice")) {
                notificationBuilder.setFullScreenIntent(contentIntent, true);
            }

            notificationBuilder.setCustomContentView(notificationLayout);
            // The expanded layout is attached only when a bitmap was supplied, so an image fetched
            // from imgurl reaches only the collapsed view here.
            if (bitmap != null) notificationBuilder.setCustomBigContentView(notificationLayoutExpanded);

            Notification notification = notificationBuilder.build();

            if (isNotifyEnabled) {
                // Defaults are added after build, straight onto the Notification, so they depend
                // on the quiet-window check above.
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            if (isSoundEnabled) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(notification_id, notification);
            final int postedId = notification_id;
            repost[0] = new Runnable() {
                @Override
                public void run() {
                    mNotifyMgr.notify(postedId, notificationBuilder.setOnlyAlertOnce(true).build());
                }
            };
        }

        // Resets the badge count to zero once per install and then records that it was done.
        if (!PrefUtil.getBooleanPref(context, "samsungPushBadgeInitialized", false)) {
            ByappsUtils.updateBadgeCount(context, 0);
            PrefUtil.putBooleanPref(context, "samsungPushBadgeInitialized", true);
        }

        // reminder
        if (popup.contains("R_") && ps_reminder == 1) {
            int remind_minute = ByappsUtils.parseIntSafe(popup.replace("R_", ""));

            Log.d(LOG_TAG, "remind_minute: " + remind_minute);

            // A minute count of zero or less schedules nothing.
            if (!popup.equals("") && remind_minute > 0) {

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Intent receiverIntent = new Intent(context, NotiReceiver.class);
                receiverIntent.putExtra("title", title);
                receiverIntent.putExtra("notice_title", notice_title);
                receiverIntent.putExtra("msg", msg);
                // The reminder's type gets a "_reminder" suffix and an empty popup value, which
                // matches none of the popup checks in this method, so the reminder cannot ask for
                // another reminder.
                receiverIntent.putExtra("msg_type", open_type + "_reminder");
                receiverIntent.putExtra("msg_idx", msg_idx);
                receiverIntent.putExtra("image_url", imgurl);
                receiverIntent.putExtra("short_cut", openurl);
                receiverIntent.putExtra("text_color", text_color);
                receiverIntent.putExtra("popup", "");
                receiverIntent.putExtra("reminder_tag", notification_id);
                receiverIntent.putExtra("click_url", url);

                // The fixed request code 1002 gives every reminder the same PendingIntent. Setting
                // a new alarm with it replaces any pending one, and FLAG_UPDATE_CURRENT its extras.
                PendingIntent pendingMsgIntent = PendingIntent.getBroadcast(context, 1002, receiverIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                Log.d(LOG_TAG, "now time: " + formatDateTime(System.currentTimeMillis()));

                // The product is computed in int, so it is exact only up to 35791 minutes; 30
                // minutes gives 1,800,000 ms.
                long time = (remind_minute * 60 * 1000);
                Log.d(LOG_TAG, "remind_minute_time: " + formatDateTime(time));

                long set_time = System.currentTimeMillis() + time;
                Log.d(LOG_TAG, "set_time: " + formatDateTime(set_time));


                if (ps_etiquette == 1) {
                    // With quiet hours on, a reminder that would fire between 21:00 and 08:00 is
                    // moved out of that window first.
                    set_time = shiftOutOfQuietHours(set_time);

                    Log.d(LOG_TAG, "set_time: " + formatDateTime(set_time));
                }


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On Android M and later the alarm is set only when exact alarms are
                    // permitted, and it may fire in Doze; without permission no reminder is
                    // scheduled.
                    if (ByappsUtils.canScheduleExactAlarm(mContext)) {
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, set_time, pendingMsgIntent);
                    }
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, set_time, pendingMsgIntent);
                }
            }
        }

        // Cleared on every call, so only a retarget message that has an index leaves a value here
        // for later use.
        ByappsUtils.retargetMsgIdx = "";
        ByappsUtils.retargetMsgUrl = "";

        // setDeeplink
        if (open_type.equals("retarget")) {
            String view_url = AppConfig.SERVER_BASE_URL + "/API6.1/app_retarget_view.php";

            Log.i(LOG_TAG, "setDeeplink msg_idx : " + msg_idx);
            Log.i(LOG_TAG, "setDeeplink short_cut : " + openurl);

            if (!TextUtils.isEmpty(msg_idx)) {
                ByappsUtils.retargetMsgIdx = msg_idx;
                ByappsUtils.retargetMsgUrl = openurl;
                Log.i(LOG_TAG, "setDeeplink view_url : " + view_url);

                try {
                    // Reports that the retarget message was received and shown; a
                    // NullPointerException from the shared pushManager or its call is logged and
                    // the rest of the method goes on.
                    ByappsUtils.pushManager.sendPushStatLog(msg_idx, "rvc", view_url);
                } catch (NullPointerException e) {
                    Log.i(LOG_TAG, "setDeeplink error : " + e.toString());
                }
            }
        }

        //무브 팝업 show
        boolean isScreenOn = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isInteractive();
        // A "Y" popup opens regardless of the quiet window or the screen state. NEW_TASK is
        // required to start an activity from a context that is not an activity.
        if (popup.equals("Y")) {
            Intent i = new Intent(context, ShowMSGActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            i.putExtra("msg", msg);
            i.putExtra("openUrl", openurl);
            i.putExtra("imgUrl", imgurl);
            i.putExtra("openType", open_type);
            i.putExtra("pushCheckIdx", msg_idx);
            context.startActivity(i);
        }

        // This popup appears only outside the quiet window and only while the screen is off. Its
        // extra keys are spelled "openurl" and "imgurl", unlike "openUrl" and "imgUrl" in the
        // popup above, so each key must match what its own activity reads.
        if ((isPopupEnabled && !isScreenOn)) {
            Intent popupIntent = new Intent(context, PushPopupActivity.class);
            popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            popupIntent.putExtra("msg", msg);
            popupIntent.putExtra("openurl", openurl);
            popupIntent.putExtra("imgurl", imgurl);
            popupIntent.putExtra("openType", open_type);
            popupIntent.putExtra("pushCheckIdx", msg_idx);
            context.startActivity(popupIntent);
        }

        Log.d(LOG_TAG, "popup: " + popup);
        if (popup.equals("P") && ps_reminder == 1) {
            Log.d(LOG_TAG, "stopService: ");

        }
    }

    // API 푸시 동의 설정
    public void sendPushAgreeOp(String op, String val) {
        Log.d(LOG_TAG, "sendPushAgree:op:" + op + "/value:" + val);

        // Captured before the request, from the stored message preference and the system switch,
        // so callers must store the new agreement before calling for the topic change to match it.
        final boolean isMessageAgree = ByappsUtils.pushManager.getMessageAgreeState() == 1;

        Map<String, String> jObj = new HashMap<String, String>();
        jObj.put("app_id", "YOUR_APP_ID");
        jObj.put("app_uid", PrefUtil.getStringPref(mContext, "app_uid", ""));
        jObj.put("device_id", PrefUtil.getStringPref(mContext, "device_id", ""));
        jObj.put("mem_id", ByappsUtils.userInfo.getInfo("ID"));
        jObj.put("mem_type", ByappsUtils.userInfo.getMemberType());
        jObj.put("app_os", "android");
        jObj.put("app_lang", ByappsUtils.getLanguageCode(mContext));
        jObj.put("app_ver", ByappsUtils.getAppVersionName(mContext));
        jObj.put("op", op);
        jObj.put("push_agree", val);

        ByappsUtils.postRequest(LOG_TAG, mContext, AppConfig.SERVER_BASE_URL + "/API6.1/push_state.php", jObj, new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value1) {
                // An empty response does nothing. Otherwise message agreement also updates the
                // topic subscriptions, and the response is shown URL-decoded through MainActivity,
                // which must be the current appContext.
                if (!value1.equals("")) {
                    if (op.equals("") || op.equals("message")) {
                        // firebase topic
                        subscribeTopics(isMessageAgree);
                    }

                    try {
                        String msg = URLDecoder.decode(value1, "utf-8");
                        ((MainActivity) MainActivity.appContext).showMessage(msg, true);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Same request as sendPushAgreeOp, but preferences and the request use the given activity, and
     * the reply is shown in it. Only the two settings activities display the reply; for any other
     * activity it is dropped.
     */
    public void sendPushAgreeFromActivity(String op, String val, final Activity activity) {
        Log.d(LOG_TAG, "sendPushAgree:op:" + op + "/value:" + val);

        final boolean isMessageAgree = ByappsUtils.pushManager.getMessageAgreeState() == 1;

        Map<String, String> jObj = new HashMap<String, String>();
        jObj.put("app_id", "YOUR_APP_ID");
        jObj.put("app_uid", PrefUtil.getStringPref(activity, "app_uid", ""));
        jObj.put("device_id", PrefUtil.getStringPref(activity, "device_id", ""));
        jObj.put("mem_id", ByappsUtils.userInfo.getInfo("ID"));
        jObj.put("mem_type", ByappsUtils.userInfo.getMemberType());
        jObj.put("app_os", "android");
        jObj.put("app_lang", ByappsUtils.getLanguageCode(activity));
        jObj.put("app_ver", ByappsUtils.getAppVersionName(activity));
        jObj.put("op", op);
        jObj.put("push_agree", val);

        ByappsUtils.postRequest(LOG_TAG, activity, AppConfig.SERVER_BASE_URL + "/API6.1/push_state.php", jObj, new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value1) {
                if (!value1.equals("")) {
                    if (op.equals("") || op.equals("message")) {
                        // firebase topic
                        subscribeTopics(isMessageAgree);
                    }

                    try {
                        String msg = URLDecoder.decode(value1, "utf-8");
                        if (activity instanceof NotiSettingsActivity) {
                            ((NotiSettingsActivity) activity).showDialog(activity, msg);
                        } else if (activity instanceof SettingsActivity) {
                            ((SettingsActivity) activity).showAlert(activity, msg);
                        }
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        });
    }

    //푸쉬 수신확인 전송
    public void sendPushReceiveCheck(final Context context, String app_op, String msg_idx, String fun_type, final String api_url, boolean rv_show) {
        long now = System.currentTimeMillis() / 1000;
        PrefUtil.getLongPref(context, "leaveTime", now);


        Map<String, String> jObj = new HashMap<String, String>();
        jObj.put("msg_idx", msg_idx);
        jObj.put("app_id", "YOUR_APP_ID");
        jObj.put("app_uid", PrefUtil.getStringPref(context, "app_uid", ""));

        jObj.put("app_lang", ByappsUtils.getLanguageCode(mContext));
        jObj.put("app_os", "android");

        jObj.put("mem_id", PrefUtil.getStringPref(context, "loginID", ""));
        jObj.put("mem_type", ByappsUtils.userInfo.getMemberType());

        jObj.put("rv_show", rv_show ? "Y" : "N");

        jObj.put("app_op", app_op);

        Log.d(LOG_TAG, "sendPushReceiveCheck: " + jObj.toString() + "\n" + "api_url: " + api_url);
        ByappsUtils.postRequest(LOG_TAG, context, api_url, jObj, new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value1) {
                Log.d(LOG_TAG, "sendPushReceiveCheck response:" + value1);

            }
        });


    }

    //푸쉬 전송 로그 처리
    public void sendPushStatData(String msg_idx, String app_op, String api_url) {
        Log.d(LOG_TAG, "sendPushStatData:  " + api_url);

        ((ByappsApplication) MainActivity.currentActivity.getApplication()).entryCode = "push_" + msg_idx;

        Map<String, String> jObj = new HashMap<String, String>();
        jObj.put("msg_idx", msg_idx);
        jObj.put("app_id", "YOUR_APP_ID");
        jObj.put("app_uid", PrefUtil.getStringPref(mContext, "app_uid", ""));

        jObj.put("app_lang", ByappsUtils.getLanguageCode(mContext));
        jObj.put("app_os", "android");
        jObj.put("app_ver", ByappsUtils.getAppVersionName(mContext));

        jObj.put("mem_id", ByappsUtils.userInfo.getInfo("ID"));
        jObj.put("mem_type", ByappsUtils.userInfo.getMemberType());

        jObj.put("app_op", app_op);
        jObj.put("core_ver", "6.2.1");

        Log.d(LOG_TAG, "sendPushStatData: " + jObj.toString());
        ByappsUtils.postRequest(LOG_TAG, mContext, api_url, jObj, new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value1) {
                Log.d(LOG_TAG, "sendPushStatData response:" + value1);
                // "ok" means nothing more to do. Any other reply must be JSON with result, point,
                // msg and msg_pop; if any of them is missing the catch skips the point update and
                // the toast.
                if (value1 != null && !value1.equals("ok")) {
                    try {
                        JSONObject jObj = new JSONObject(value1);
                        String result = "" + jObj.getInt("result");
                        int point = jObj.getInt("point");
                        String msg = jObj.getString("msg");
                        String msg_pop = jObj.getString("msg_pop");
                        int now_point = ByappsUtils.userInfo.getAppPoint();

                        if (result.equals("1")) {
                            // Points are only ever raised here; a lower server value than the
                            // local one is ignored.
                            if (now_point < point) {
                                ByappsUtils.userInfo.setAppPoint(point);
                            }
                        }

                        if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(msg_pop)) {
                            if (msg_pop.equals("1")) ToastUtil.show(mContext, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //타겟팅 전송 로그 처리
    public void sendPushStatLog(String msg_idx, String app_os, String api_url) {
        Log.i(LOG_TAG, "sendPushStatLog:  " + api_url);

        Map<String, String> jObj = new HashMap<String, String>();
        jObj.put("msg_idx", msg_idx);
        Log.i(LOG_TAG, "sendPushStatLog: " + jObj.toString());
        ByappsUtils.postRequest(LOG_TAG, mContext, api_url, jObj, new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value1) {
                Log.i(LOG_TAG, "sendPushStatLog response:" + value1);
                if (value1 != null && !value1.equals("ok")) {
                    try {
                        JSONObject jObj = new JSONObject(value1);
                        String result = "" + jObj.getInt("result");
                        if (result.equals("1")) {
                            Log.i(LOG_TAG, "sendPushStatLog success");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Closes whichever agreement dialog is open; it is safe to call when none exists.
     */
    public void dismissCustomDialog() {
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
        }
    }

    // firebase 토픽 수신/해제
    public void subscribeTopics(Boolean isCheck) {
        String lang = ByappsUtils.getLanguageCode(mContext);

        try {
            if (isCheck) {
                FirebaseMessaging.getInstance().subscribeToTopic("byapps-notice-sybetia");
                FirebaseMessaging.getInstance().subscribeToTopic("byapps-notice-sybetia" + "-" + lang);

                FirebaseMessaging.getInstance().subscribeToTopic("byapps-notice-sybetia" + "-trigger");
                FirebaseMessaging.getInstance().subscribeToTopic("byapps-notice-sybetia" + "-trigger" + "-" + lang);
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("byapps-notice-sybetia");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("byapps-notice-sybetia" + "-" + lang);

                FirebaseMessaging.getInstance().unsubscribeFromTopic("byapps-notice-sybetia" + "-trigger");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("byapps-notice-sybetia" + "-trigger" + "-" + lang);
            }
        } catch (Exception e) {

        }
    }
}
