/*
 * Checks how FunPushManager reports consent as a code: 0 when off, 1 when on, and 2 when the
 * system blocks what the stored choice allows. The first test covers the overall message choice
 * and the second covers a single notification type with its channel. Both tests use the
 * application's NotificationManager, whose Robolectric shadow can switch notifications off or
 * whose channels can be re-created with another importance.
 */
package com.sybetia.byapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunPushManagerAgreeTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * This is the shared static instance from ByappsUtils, not a new manager, so the tests read
     * the same object the app uses.
     */
    private final FunPushManager push = ByappsUtils.pushManager;

    @Test
    public void messageAgreementFollowsPrefAndSystemSwitch() {
        assertEquals(0, push.getMessageAgreeState());
        push.setMessageAgree(true);
        assertEquals(1, push.getMessageAgreeState());
        shadowOf(nm).setNotificationsEnabled(false);
        // When the system switch is off the state becomes 2 while the stored choice is still on.
        // Turning the stored choice off then gives 0, even though the system switch is still off.
        assertEquals(2, push.getMessageAgreeState());
        push.setMessageAgree(false);
        assertEquals(0, push.getMessageAgreeState());
    }

    @Test
    public void perTypeAgreementFollowsItsChannel() {
        assertEquals(1, push.getNotiAgree("retarget"));
        push.setNotiAgree("retarget", false);
        assertEquals(0, push.getNotiAgree("retarget"));
        // Re-creating the existing retarget channel with IMPORTANCE_NONE acts as the user blocking
        // it, which is what turns the per-type state into 2.
        NotificationChannel ch = nm.getNotificationChannel("retarget");
        ch.setImportance(NotificationManager.IMPORTANCE_NONE);
        nm.createNotificationChannel(ch);
        assertEquals(2, push.getNotiAgree("retarget"));
        // A blocked channel cannot be switched on, and the saved settings say so.
        push.setNotiAgree("retarget", true);
        push.setNotiSettings("{\"retarget\":{\"title\":\"t\",\"on\":\"1\"}}");
        assertFalse(PrefUtil.getBooleanPref(ctx, "ps_retarget", true));
        assertTrue(PrefUtil.getStringPref(ctx, "notiSettings", "").contains("\"on\":\"0\""));
        // etiquette has no channel and keeps the stored choice.
        push.setNotiAgree("etiquette", false);
        assertEquals(0, push.getNotiAgree("etiquette"));
    }
}
