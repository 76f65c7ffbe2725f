/*
 * Tests of the push and retarget flows, run under Robolectric. push() builds an FCM data Bundle
 * and hands it to a newly set-up MyFireBaseMessagingService, fire() sends the next scheduled
 * alarm's PendingIntent, and a tap is replayed by passing a notification's saved content intent to
 * MainActivity.onNewIntent. The class-wide AppServerStandIn receives the app's requests because
 * setUp points AppConfig's URLs at it, and posted() polls PushEndpoints for a recorded form.
 * waitFor() idles the main looper between polls, because the app's network work completes
 * asynchronously.
 */
package com.sybetia.byapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The push and retarget jobs, started as FCM, the alarms and a notification's tap start them. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = ctx.getSystemService(NotificationManager.class);
    private final AlarmManager am = ctx.getSystemService(AlarmManager.class);
    /**
     * Started once for the class and shared by every test; tests read its url, tokens, points and
     * settings.
     */
    private static AppServerStandIn server;
    /**
     * site is the shop's base page on the server; click is the push click-check URL, which is also
     * given to AppConfig.
     */
    private String site, click;

    @Rule
    public final AppStart.OpenService service = new AppStart.OpenService();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServerStandIn.start(); // before the app is made, so its first requests reach it
    }

    @Before
    public void setUp() {
        // The AppConfig fields are static, so each test sets them again to point the app at the
        // local server.
        AppConfig.SERVER_BASE_URL = server.url;
        AppConfig.PUSH_CLICK_URL = click = server.url + "/API6.1/push_checker.php";
        site = server.url + "/shop/";
        ShadowAlarmManager.setCanScheduleExactAlarms(true); // the user allows alarms and reminders
        PrefUtil.putBooleanPref(ctx, "ps_etiquette", false); // no quiet hours: results don't hang on the clock
        // Message agreement is switched on so that pushes are shown; the last test shows that
        // nothing appears while it is off.
        ByappsUtils.pushManager.setMessageAgree(true);
        ByappsUtils.userInfo.setInfo("ID", "kim");
        ByappsUtils.userInfo.setInfo("NM", "김철수");
    }

    /** FCM's part: a data message, built as FCM builds it, to the service as the system creates it. */
    private void push(String... keyValues) {
        Bundle b = new Bundle();
        // nanoTime gives every call its own message id.
        b.putString("google.message_id", "0:" + System.nanoTime());
        b.putString("from", "/topics/byapps-notice-sybetia");
        // keyValues is read in name/value pairs; an odd-length array would throw on its last key.
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        // Each message goes to a new service instance, which Robolectric creates and runs through
        // onCreate first.
        Robolectric.setupService(MyFireBaseMessagingService.class).onMessageReceived(new RemoteMessage(b));
    }

    private String[] message(String type, String idx, String popup, String image) {
        // "#USER#" in the title and text is expected to be replaced by the user's NM (the title
        // asserts "김철수님 세일"). Index 3 holds the title value, which a reminder test overwrites.
        // short_cut is built from idx, so each message opens its own page.
        return new String[]{"msg_type", type, "title", "#USER#님 세일", "notice_title", "", "msg", "오늘만 #USER#님께",
                "popup", popup, "image_url", image, "short_cut", site + "sale.html?no=" + idx, "text_color", "",
                "msg_idx", idx, "push_back", "Y", "click_url", click};
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass checks the condition, idles the main looper and sleeps 25 ms, for at most 400
        // passes, or about 10 seconds. It returns quietly on timeout, so callers assert
        // afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++, Thread.sleep(25)) shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification shown() throws InterruptedException {
        // Waits for at least one notification and then takes the last one in the shadow's list.
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.get(all.size() - 1);
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    /** What the app posted to an endpoint with these fields (waits for it). */
    private static void posted(String endpoint, String... fields) throws InterruptedException {
        // A form matches only when it alone holds every expected pair. equals is called on the
        // expected value, so an absent field (null) does not match.
        BooleanSupplier found = () -> PushEndpoints.got(endpoint).stream().anyMatch(form -> {
            for (int i = 0; i < fields.length; i += 2) if (!fields[i + 1].equals(form.get(fields[i]))) return false;
            return true;
        });
        waitFor(found);
        // The failure message names the endpoint and the fields that no recorded form had.
        assertTrue(endpoint + " " + Arrays.toString(fields), found.getAsBoolean());
    }

    /** The alarm goes off: the system sends the broadcast its PendingIntent holds. */
    private ShadowAlarmManager.ScheduledAlarm fire() throws Exception {
        // getNextScheduledAlarm takes the alarm off the schedule, which is why later checks of the
        // scheduled count see it gone.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        alarm.operation.send();
        // Idling lets the broadcast receiver run before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
        return alarm;
    }

    private static long at(int daysAhead, int hour, int minute) {
        // Epoch millis of a local wall-clock time on today plus daysAhead; at(1, 3, 0) is tomorrow
        // at 03:00 in the system zone.
        return LocalDate.now().plusDays(daysAhead).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void newTokenIsPostedAndStored() throws Exception {
        // Starting the app first stores app_uid, which keys the server's token map.
        AppStart.tapIcon();
        Robolectric.setupService(MyFireBaseMessagingService.class).onNewToken("fcm-token-2");
        String uid = PrefUtil.getStringPref(ctx, "app_uid", "");
        waitFor(() -> "fcm-token-2".equals(server.tokens.get(uid)));
        assertEquals("fcm-token-2", server.tokens.get(uid));
        assertEquals("fcm-token-2", PrefUtil.getStringPref(ctx, "device_id", ""));
        assertTrue(PrefUtil.getLongPref(ctx, "reg_time", 0L) > 0);
    }

    @Test
    public void dataPushShowsNotificationWithImageReceiptAndPopups() throws Exception {
        // The screen is off; the popups are still expected below.
        shadowOf(ctx.getSystemService(PowerManager.class)).setIsInteractive(false);
        push(message("message", "501", "Y", site + "img/sale.png"));
        Notification n = shown();
        assertEquals("message", n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("message").getImportance());
        assertEquals("김철수님 세일", title(n));
        // The big-picture template is expected because image_url was given.
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Arrays.asList(site + "sale.html?no=501", "message", "501", click), Arrays.asList(tap.getStringExtra("openurl"),
                tap.getStringExtra("openType"), tap.getStringExtra("pushCheckIdx"), tap.getStringExtra("click_url")));
        posted("push_checker", "app_op", "rv", "msg_idx", "501");
        Application app = (Application) ctx;
        // The two started activities are compared as a set of class names, so the order in which
        // they start does not matter.
        assertEquals(new HashSet<>(Arrays.asList(ShowMSGActivity.class.getName(), PushPopupActivity.class.getName())),
                new HashSet<>(Arrays.asList(shadowOf(app).getNextStartedActivity().getComponent().getClassName(),
                        shadowOf(app).getNextStartedActivity().getComponent().getClassName())));
    }

    /** As on a device, the system keeps a copy of each notification as it was posted. */
    @Implements(NotificationManager.class)
    public static class PostedCopies extends ShadowNotificationManager {
        @Implementation
        protected void notify(String tag, int id, Notification n) {
            // Storing a clone keeps later changes to the same Notification object out of the
            // record, so a picture can only appear if the app posts again.
            super.notify(tag, id, n.clone());
        }
    }

    @Test
    @Config(shadows = PostedCopies.class)
    public void pictureThatLoadsAfterThePostIsShown() throws Exception {
        // as after FCM's failed first load: the image URL without a bitmap
        ByappsUtils.pushManager.sendNotification(ctx, "message", "세일", "", "오늘만", "", site + "img/late.png", site, "", "513", 0, null, click);
        // Inflates the recorded notification's contentView and checks that push_img has a
        // drawable. Index 0 works because only this notification is posted.
        BooleanSupplier pictured = () -> ((android.widget.ImageView) shadowOf(nm).getAllNotifications().get(0).contentView
                .apply(ctx, null).findViewById(R.id.push_img)).getDrawable() != null;
        waitFor(pictured);
        assertTrue(pictured.getAsBoolean());
    }

    @Test
    public void tapOpensUrlInWebTabAndClickRaisesPoints() throws Exception {
        MainActivity main = (MainActivity) AppStart.tapIcon();
        push(message("notice", "502", "", ""));
        main.onNewIntent(shadowOf(shown().contentIntent).getSavedIntent()); // singleTask: the tap arrives here
        posted("push_checker", "app_op", "click", "msg_idx", "502", "mem_id", "kim");
        // The points reply arrives asynchronously, so the test waits for apppoint to change before
        // reading it.
        waitFor(() -> PrefUtil.getIntPref(ctx, "apppoint", 0) > 0);
        assertEquals(site + "sale.html?no=502", shadowOf(main.currentTab.webView).getLastLoadedUrl());
        assertEquals(server.points.get("kim"), PrefUtil.getIntPref(ctx, "apppoint", 0)); // the member's total
        // The toast is expected to start with PushEndpoints.CLICK_POINT.
        assertEquals(PushEndpoints.CLICK_POINT + " 포인트가 적립되었습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openFromThePushPopupIsCounted() throws Exception {
        MainActivity main = (MainActivity) AppStart.tapIcon();
        push(message("message", "512", "Y", ""));
        // With popup "Y", a ShowMSGActivity is expected to start from the main screen; its open
        // button then leads back to MainActivity.
        Activity popup = AppStart.start(AppStart.next(main, ShowMSGActivity.class));
        popup.findViewById(R.id.popupOpen).performClick();
        main.onNewIntent(AppStart.next(popup, MainActivity.class)); // singleTask: the open arrives here
        posted("push_checker", "app_op", "click", "msg_idx", "512", "mem_id", "kim");
    }

    @Test
    public void naverlivePushTappedAtLaunchOpensShoppingLiveWithServersChannel() throws Exception {
        push("msg_type", "naverlive", "title", "라이브 시작", "notice_title", "", "msg", "지금 방송 중", "popup", "",
                "image_url", "", "short_cut", "", "text_color", "", "msg_idx", "503", "click_url", click);
        posted("push_checker", "app_op", "rv", "msg_idx", "503"); // a receipt without push_back
        Intent tap = shadowOf(shown().contentIntent).getSavedIntent();
        // A device id is set before MainActivity starts from the tap.
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a1e7b3d4c60");
        // The intent is started from the application context, not an activity, so
        // FLAG_ACTIVITY_NEW_TASK is added.
        MainActivity main = (MainActivity) AppStart.start(tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Intent[] live = new Intent[1];
        waitFor(() -> {
            // Drains every activity started so far and keeps the NativeShoppingLiveActivity one.
            // Components are checked for null because implicit intents have none.
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(NativeShoppingLiveActivity.class.getName())) live[0] = next;
            }
            return live[0] != null;
        });
        assertNotNull(live[0]);
        // The channel id passed to the live screen must be the one in the server's settings.
        assertEquals(server.setting("channel_id"), live[0].getStringExtra("channelId"));
        posted("push_checker", "app_op", "click", "msg_idx", "503");
    }

    @Test
    public void reminderAlarmShowsThePushAgainWithTheLatestContent() throws Exception {
        long before = System.currentTimeMillis();
        // Both pushes ask for a reminder 30 minutes later.
        push(message("message", "504", "R_30", ""));
        String[] second = message("message", "505", "R_30", "");
        second[3] = "다시 보는 세일";
        push(second);
        long after = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        // The second push's reminder replaces the first rather than adding one, because both use
        // request code 1002.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertEquals(1002, shadowOf(alarm.operation).getRequestCode());
        // 30 * 60000 is 1,800,000 ms, so the trigger must fall in the window from the first push
        // plus 30 minutes to the second push plus 30 minutes.
        assertTrue(alarm.triggerAtTime >= before + 30 * 60000 && alarm.triggerAtTime <= after + 30 * 60000);
        // Clearing the notifications means the reminder's notification is the only one counted
        // below.
        nm.cancelAll();
        assertEquals("message_reminder", shadowOf(fire().operation).getSavedIntent().getStringExtra("msg_type"));
        // The reminder shows the second push's title, not the first's.
        assertEquals("다시 보는 세일", title(shown()));
        assertEquals(1, shadowOf(nm).size());
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty()); // a reminder sets no further reminder
    }

    @Test
    public void agreementReplySubscribesTopicsThenShowsTheReply() throws Exception {
        AppStart.tapIcon();
        ByappsUtils.pushManager.sendPushAgreeOp("", "1");
        // no FirebaseApp here: subscribeTopics takes its own failure path, and the reply still shows
        BooleanSupplier replyShown = () -> ShadowDialog.getLatestDialog() != null
                && AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("수신 동의");
        waitFor(replyShown);
        assertTrue(replyShown.getAsBoolean());
    }

    @Test
    public void retargetChainFromViewedProductsToNotificationsAndNextRound() throws Exception {
        // Retarget is on only while the app starts. finally turns it off again, even if the launch
        // throws, because the server is shared by the class.
        server.settings.setProperty("retarget", "Y");
        MainActivity main;
        try {
            main = (MainActivity) AppStart.tapIcon();
        } finally {
            server.settings.setProperty("retarget", "N");
        }
        posted("app_retarget_basic", "app_id", "YOUR_APP_ID"); // asked when the app was created
        WebView web = main.currentTab.webView;
        // The object the app registered on the WebView as "JsBridge"; the test calls it as the
        // page's script would.
        MainActivity.JsBridge page = (MainActivity.JsBridge) shadowOf(web).getJavascriptInterface("JsBridge");
        // P100 has weight 3 and P200 has weight 1, so P100 is expected for round 1.
        page.addRetargetItem(product("P100", 3, "겨울 코트"));
        page.addRetargetItem(product("P200", 1, "니트"));
        long before = System.currentTimeMillis();
        page.trigger();
        posted("app_retarget_init", "app_uid", PrefUtil.getStringPref(ctx, "app_uid", ""));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        // Retarget alarms use request code 1001, and reminders use 1002.
        assertEquals(1001, shadowOf(alarm.operation).getRequestCode());
        // 24 * 3600000L is 86,400,000 ms, one day after trigger was called.
        assertTrue(alarm.triggerAtTime >= before + 24 * 3600000L); // retarget_time of the settings, in hours

        fire();
        posted("app_retarget_check_v2", "send_no", "1", "send_code", "P100", "mem_name", "김철수");
        Notification n = shown();
        assertEquals("retarget", n.getChannelId());
        assertEquals("겨울 코트", title(n));
        assertEquals("김철수님, 보신 겨울 코트 아직 있어요", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        // The view receipt must carry the same idx as the tap intent's pushCheckIdx.
        posted("app_retarget_view", "msg_idx", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("pushCheckIdx"));
        // After round 1 the round counter moves to 2, and exactly one alarm is set for the next
        // round.
        waitFor(() -> PrefUtil.getIntPref(ctx, "retarget_no", 0) == 2);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        fire(); // round 2: the next product replaces notification 2, and its tap opens that product
        posted("app_retarget_check_v2", "send_no", "2", "send_code", "P200");
        // Round 2 replaces the same notification in place, so the first entry's title changes to
        // P200's.
        waitFor(() -> "니트".equals(title(shadowOf(nm).getAllNotifications().get(0))));
        assertEquals(1, shadowOf(nm).size());
        Intent tap = shadowOf(shown().contentIntent).getSavedIntent();
        main.onNewIntent(tap); // a retarget page: it opens as MainActivity.openPopup opens it
        // The product link is opened in WebviewActivity with the retarget query parameters
        // appended.
        assertEquals(site + "product.html?no=P200&from=byapps_retarget_service&byapps_no=0", AppStart.next(main, WebviewActivity.class).getStringExtra("url"));
        posted("push_checker", "app_op", "click", "msg_idx", tap.getStringExtra("pushCheckIdx"));
    }

    @Test
    public void retargetAlarmHonoursTheUsersSwitchAndShowsTheTitleAsItIs() throws Exception {
        PrefUtil.putStringPref(ctx, "app_uid", "u17"); // as the app's first start stores it
        RetargetPush retarget = ByappsUtils.retargetPush;
        retarget.updateSettings("Y", 24); // the settings reply with retarget on
        // A title containing "$" must come through unchanged, both as the title and inside the
        // text.
        retarget.addRetargetItem(product("P300", 1, "$9 양말 3켤레")); // the shop page, through JsBridge
        retarget.trigger();
        posted("app_retarget_init", "app_uid", "u17");
        ByappsUtils.pushManager.setNotiAgree("retarget", false); // the switch in NotiSettingsActivity
        ShadowAlarmManager.ScheduledAlarm alarm = fire();
        // The condition never holds here, so this waits out the full polling time.
        waitFor(() -> shadowOf(nm).size() > 0); // time for a notice that must not come
        assertEquals(0, shadowOf(nm).size());
        ByappsUtils.pushManager.setNotiAgree("retarget", true);
        // The alarm was taken off the schedule by fire(), so its PendingIntent is sent directly
        // once the switch is back on.
        alarm.operation.send();
        Notification n = shown();
        assertEquals("$9 양말 3켤레", title(n));
        assertEquals("김철수님, 보신 $9 양말 3켤레 아직 있어요", n.extras.getString(Notification.EXTRA_TEXT));
    }

    private String product(String code, int weight, String title) throws Exception {
        // A JSON string of the product fields that the shop page passes to addRetargetItem, with
        // the image and link under site.
        return new JSONObject().put("code", code).put("weight", weight).put("title", title)
                .put("thum", site + "img/" + code + ".png").put("link", site + "product.html?no=" + code).toString();
    }

    @Test
    public void quietHoursAndMorningShift() {
        FunPushManager push = ByappsUtils.pushManager;
        // 03:00 is moved forward to 08:10, 22:30 is moved back to 20:50, and noon is left alone.
        assertEquals(at(1, 8, 10), push.shiftOutOfQuietHours(at(1, 3, 0)));
        assertEquals(at(1, 20, 50), push.shiftOutOfQuietHours(at(1, 22, 30)));
        assertEquals(at(1, 12, 0), push.shiftOutOfQuietHours(at(1, 12, 0)));
        // whatever the clock says, 70 minutes from now ends outside quiet hours and not in the past
        long now = System.currentTimeMillis(), shifted = push.shiftOutOfQuietHours(now + 70 * 60000);
        assertTrue(shifted > now);
        // The quiet window checked is 21:00 to 07:59.
        assertFalse(ByappsUtils.isTimeBetween("21:00", "07:59", new SimpleDateFormat("HH:mm").format(shifted)));

        long evening = push.shiftToMorningRandom(at(1, 22, 0)), night = push.shiftToMorningRandom(at(1, 5, 0));
        // 22:00 moves to a random time from 08:00 to 08:58 the next morning, 05:00 moves to the
        // same morning's range, and noon is unchanged.
        assertTrue(evening >= at(2, 8, 0) && evening <= at(2, 8, 58));
        assertTrue(night >= at(1, 8, 0) && night <= at(1, 8, 58));
        assertEquals(at(1, 12, 0), push.shiftToMorningRandom(at(1, 12, 0)));
    }

    @Test
    public void reminderTimeLeavesQuietHoursAndNeedsAValidDelay() throws Exception {
        PrefUtil.putBooleanPref(ctx, "ps_etiquette", true);
        // Whole minutes until tomorrow 03:00, plus one, so the reminder would fire just after
        // 03:00 and must be shifted to 08:10.
        long minutes = (at(1, 3, 0) - System.currentTimeMillis()) / 60000 + 1;
        push(message("message", "506", "R_" + minutes, ""));
        // getNextScheduledAlarm removes this alarm, so the emptiness check below covers only the
        // three later pushes.
        assertEquals(at(1, 8, 10), shadowOf(am).getNextScheduledAlarm().triggerAtTime);
        // A zero delay, a delay that is not a number, and a delay sent while ps_reminder is off
        // must each leave nothing scheduled.
        push(message("message", "507", "R_0", ""));
        push(message("message", "508", "R_soon", ""));
        PrefUtil.putBooleanPref(ctx, "ps_reminder", false);
        push(message("message", "509", "R_30", ""));
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    @Test
    public void retargetRankingAndSortKey() throws Exception {
        RetargetPush retarget = ByappsUtils.retargetPush;
        retarget.updateSettings("N", 24);
        // With retarget off, addRetargetItem returns an empty object.
        assertEquals(0, retarget.addRetargetItem(product("A", 2, "a")).length()); // retarget off: nothing kept
        retarget.updateSettings("Y", 24);
        JSONObject a = retarget.addRetargetItem(product("A", 2, "a"));
        assertTrue(String.valueOf(a.getInt("key")).startsWith("1022")); // weight+100, gtype, then seconds
        retarget.addRetargetItem(product("B", 3, "b"));
        // B, with weight 3, now outranks A, with weight 2, for round 1.
        assertEquals("B", retarget.getItem(1).getJSONObject("data").getString("code"));
        retarget.addRetargetItem(product("A", 2, "a")); // seen again: weights add up to 4
        assertEquals("A", retarget.getItem(1).getJSONObject("data").getString("code"));
        assertEquals("B", retarget.getItem(2).getJSONObject("data").getString("code"));
        assertEquals("A", retarget.getItem(3).getJSONObject("data").getString("code")); // two items: round 3 takes the top
        // Past the list's rounds, the answer has result false.
        assertFalse(retarget.getItem(4).getBoolean("result"));
        retarget.startTime -= 90000; // a product seen a day after the app started: tm has six digits
        // Weight 20 puts C first even though its key has one more digit of seconds.
        retarget.addRetargetItem(product("C", 20, "c"));
        assertEquals("C", retarget.getItem(1).getJSONObject("data").getString("code"));
    }

    @Test
    public void serverRetargetSendsTheRoundsProductFromTheSavedList() throws Exception {
        RetargetPush retarget = ByappsUtils.retargetPush;
        retarget.updateSettings("Y", 24);
        retarget.appTargetType = 2; // app_retarget_basic's server push
        retarget.addRetargetItem(product("A", 3, "a"));
        retarget.addRetargetItem(product("B", 1, "b"));
        retarget.addRetargetItem(product("C", 2, "c"));
        retarget.removeItem("C");
        // A fresh RetargetPush reads the saved list: after C is removed, A (weight 3) is round 1
        // and B (weight 1) is round 2.
        assertEquals("B", new RetargetPush(ctx).getItem(2).getJSONObject("data").getString("code")); // as after a restart
        retarget.setNextTarget(2, 3600); // round 2, as the round-1 answer sets it
        // The round-2 server check must name B, the same product that the saved list gives for
        // round 2.
        posted("app_retarget_check_server", "send_no", "2", "send_code", "B", "product_code", "A,B,A");
    }

    @Test
    public void pushShowsNothingUnlessAgreedAndTheSystemAllowsTheChannel() throws Exception {
        // The first push arrives while message agreement is off; agreement is then restored.
        ByappsUtils.pushManager.setMessageAgree(false);
        push(message("message", "510", "", ""));
        ByappsUtils.pushManager.setMessageAgree(true);
        NotificationChannel channel = nm.getNotificationChannel("message");
        // The message channel is blocked at the system level.
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        nm.createNotificationChannel(channel);
        // The agree state reads 2 while the system blocks the channel.
        assertEquals(2, ByappsUtils.pushManager.getMessageAgreeState());
        push(message("message", "511", "", ""));
        // Neither push produced a notification.
        assertEquals(0, shadowOf(nm).size());
    }
}
