/*
 * Calls ByappsUtils helpers and LoginManager directly with literal inputs and checks their
 * results. The inputs are date strings, quiet-hour windows, version strings, colour strings, a
 * stored password and a link URL. The tests run under Robolectric so that preferences are written
 * to the test application's context.
 */
package com.sybetia.byapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ByappsUtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void datesAndQuietHours() {
        assertTrue(ByappsUtils.getTodayDate().matches("\\d{8}"));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -3);
        // A date three days before now, written in the same eight-digit form that getTodayDate
        // returns, must count as 3.
        assertEquals(3, ByappsUtils.daysSinceDate(new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime())));
        // The quiet window wraps past midnight and its end is inclusive.
        assertTrue(ByappsUtils.isTimeBetween("21:00", "08:00", "03:00"));
        assertTrue(ByappsUtils.isTimeBetween("21:00", "23:59", "23:59"));
        assertFalse(ByappsUtils.isTimeBetween("21:00", "08:00", "12:00"));
    }

    @Test
    public void versionsCompareByNumberPerPart() {
        // Parts compare as numbers, so 9 < 10 makes "1.10" greater even though "1.9" sorts higher
        // as text. An extra non-zero part makes a version greater, but "1.2" is not greater than
        // "1.2.0".
        assertTrue(ByappsUtils.isSecondGreater("1.9", "1.10"));
        assertTrue(ByappsUtils.isSecondGreater("1.2", "1.2.1"));
        assertFalse(ByappsUtils.isSecondGreater("1.2.0", "1.2"));
        assertFalse(ByappsUtils.isSecondGreater("2.0", "1.9.9"));
        assertTrue(ByappsUtils.isSecondGreater("105", "120"));
    }

    @Test
    public void colours() {
        // Pure blue counts as dark and yellow as light. A word that is not a colour, such as
        // "default", gives false instead of throwing.
        assertTrue(ByappsUtils.isColorDark("#222222"));
        assertTrue(ByappsUtils.isColorDark("#0000ff"));
        assertFalse(ByappsUtils.isColorDark("#ffffff"));
        assertFalse(ByappsUtils.isColorDark("#ffeb3b"));
        assertFalse(ByappsUtils.isColorDark("default"));
        // The leading '#' is required, and the eight-digit ARGB form is accepted.
        assertTrue(ByappsUtils.isHexColor("#FF112233"));
        assertFalse(ByappsUtils.isHexColor("112233"));
    }

    @Test
    public void passwordIsStoredEncryptedWithTheServerKey() {
        PrefUtil.putStringPref(ctx, "secret_key", "k3y-from-server");
        LoginManager login = new LoginManager(ctx);
        // setInfo must leave the stored loginInfo without the plain password. A fresh LoginManager
        // that reads with the same secret_key must recover the exact text, including the non-ASCII
        // part.
        login.setInfo("PW", "pa$$word 한글");
        String stored = PrefUtil.getStringPref(ctx, "loginInfo", "");
        assertFalse(stored.contains("pa$$word"));
        assertEquals("pa$$word 한글", new LoginManager(ctx).getInfo("PW"));
        // Another server key cannot read it back.
        PrefUtil.putStringPref(ctx, "secret_key", "other");
        assertNotEquals("pa$$word 한글", new LoginManager(ctx).getInfo("PW"));
    }

    @Test
    public void cafe24AuthUrlParameters() {
        String url = "https://m.shop.example/exec/front/member/sns?provider=kakao"
                + "&auth_string=AbC%2B1%3D&redirect_url=https%3A%2F%2Fm.shop.example%2Fmyshop%2F";
        // Values come back percent-decoded (%2B becomes +, %3D becomes =, %2F becomes /), and a
        // name that is absent gives an empty string rather than null.
        assertEquals("AbC+1=", ByappsUtils.getQueryParam(url, "auth_string"));
        assertEquals("https://m.shop.example/myshop/", ByappsUtils.getQueryParam(url, "redirect_url"));
        assertEquals("", ByappsUtils.getQueryParam(url, "event_tracking"));
    }
}
