package com.sybetia.byapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README "Start"): the server stand-in, then the manifest's launcher activity as a tap on
 * the app icon starts it; prints what the screen shows and writes target/app-start.png.
 * Run with mvn -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** Launches the launcher activity and idles the main looper until the settings reply was handled. */
    static Activity tapIcon() throws Exception {
        AppServerStandIn server = AppServerStandIn.start();
        AppConfig.SERVER_BASE_URL = server.url;
        // The auth URL comes from the byapps.auth system property and is null when the property is
        // unset.
        AppConfig.AUTH_URL = System.getProperty("byapps.auth");
        Context ctx = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID (the app's app_uid); Robolectric's has none until set
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a1e7b3d4c60");
        Intent tap = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        // The first launcher activity found is used; get(0) throws when there is none.
        ResolveInfo launcher = ctx.getPackageManager().queryIntentActivities(tap, 0).get(0);
        tap.setClassName(ctx, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // as on a device, the window is laid out before any answer is handled: the request queue waits for the first frame
        RequestQueue requests = ImageLoaders.getInstance(ctx).getRequestQueue();
        // The stopped queue holds its requests until start, after 20 ms of main-looper time.
        requests.stop();
        Activity activity = start(tap);
        // The launcher's controller is kept in launched because every later start overwrites
        // started.
        launched = started;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        requests.start();
        // Polls up to 400 times, 25 ms apart (about 10 s), until applogData is written, which
        // marks the settings reply as handled.
        for (int i = 0; i < 400 && PrefUtil.getStringPref(ctx, "applogData", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last idle runs whatever was posted after the preference was written.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The jobs run behind the app's expiry check: a test class's rule opens the service on the stand-in
     * (expire=N) for each test and restores the stand-in's answer after it.
     */
    public static class OpenService extends ExternalResource {
        private java.util.Properties settings;
        private Object expire;

        @Override
        protected void before() throws Throwable {
            settings = AppServerStandIn.start().settings;
            // setProperty returns the previous expire value, which after() puts back.
            expire = settings.setProperty("expire", "N");
        }

        @Override
        protected void after() {
            settings.put("expire", expire);
        }
    }

    /** The controllers of the launcher activity and of the last start(intent), to move them through their lifecycle as the system does. */
    static ActivityController<? extends Activity> launched, started;

    /**
     * Builds the intent's activity and records its controller in started. Intents with no
     * component are filtered out by the caller, since getComponent() would be null here.
     */
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, as the system does for a
        // shown activity.
        started = Robolectric.buildActivity(type, intent).setup();
        return started.get();
    }

    /** The next activity of the given class that {@code from} started (others are passed over). */
    static Intent next(Activity from, Class<?> type) {
        // Started intents are consumed in order. Those of other classes are dropped from the queue
        // and not put back.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** The texts shown in a view tree. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only shown, non-empty TextViews count. Children are visited in order, so the texts
        // follow the view tree depth first.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static WebView webView(View view) {
        // The first WebView found depth first, or null.
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        // Wall time, so the printed duration includes the real sleeps of the polling loop.
        long t0 = System.currentTimeMillis();
        Activity main = tapIcon();
        System.out.println("settings reply handled after " + (System.currentTimeMillis() - t0) + " ms: " + !PrefUtil.getStringPref(main, "applogData", "").isEmpty());
        Intent next;
        // Follows every activity main started. Intents without a component are requests to the
        // system and are only printed.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("asked the system: " + next.getAction());
                continue;
            }
            Activity opened = start(next);
            // Each opened activity gets 5 s of main-looper time to settle or to finish itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            System.out.println("opened " + opened.getClass().getSimpleName() + (opened.isFinishing() ? ", closed again" : ", still open"));
        }
        View decor = main.getWindow().getDecorView();
        // The alpha byte is masked off and the color is printed as six hex digits, RRGGBB.
        System.out.println("== " + main.getClass().getSimpleName() + " (status bar " + String.format("#%06X", 0xFFFFFF & main.getWindow().getStatusBarColor()) + ")");
        System.out.println("texts: " + texts(decor));
        WebView web = webView(decor);
        System.out.println("web view: " + (web == null ? "none" : shadowOf(web).getLastLoadedUrl()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are still showing are printed.
            if (dialog.isShowing()) System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // The screen configured by w360dp-h640dp-xhdpi is 360 x 640 dp at 2x, which is 720 x 1280
        // pixels.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/app-start.png");
    }
}
