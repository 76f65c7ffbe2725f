/*
 * Static wrappers over one private SharedPreferences file. Each getter returns the given default
 * when the key is missing or the read throws, for example when the key holds another type. Every
 * setter and removePref writes with commit, which is synchronous, so the value is on disk when the
 * call returns.
 */
package com.sybetia.byapps;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
    /**
     * Every method opens this one file, so all keys share one namespace. Changing the name makes
     * the methods read a different, empty file.
     */
    private static String PREF_NAME = "co.kr.byapps.sybetia";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PrefUtil.PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void removePref(Context context, String name) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(name);
        editor.commit();
    }

    public static Boolean hasPref(Context context, String name) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.contains(name);
    }

    /**
     * getBoolean throws ClassCastException when the key holds another type, and the empty catch
     * turns that into the default. A null default fails on unboxing, which the catch also absorbs,
     * so null is returned.
     */
    public static Boolean getBooleanPref(Context context, String name, Boolean defaultVal) {
        Boolean result = defaultVal;

        SharedPreferences prefs = getPrefs(context);
        try {
            result = prefs.getBoolean(name, defaultVal);
        }
        catch( Exception e) {}

        return result;
    }

    public static Float getFloatPref(Context context, String name, Float defaultVal) {
        Float result = defaultVal;

        SharedPreferences prefs = getPrefs(context);
        try {
            result = prefs.getFloat(name, defaultVal);
        }
        catch( Exception e) {}

        return result;
    }

    /**
     * Like the boolean getter, a mistyped key or a null default yields the default.
     */
    public static Integer getIntPref(Context context, String name, Integer defaultVal) {
        Integer result = defaultVal;

        SharedPreferences prefs = getPrefs(context);
        try {
            result = prefs.getInt(name, defaultVal);
        }
        catch( Exception e) {}

        return result;
    }

    public static Long getLongPref(Context context, String name, Long defaultVal) {
        Long result = defaultVal;

        SharedPreferences prefs = getPrefs(context);
        try {
            result = prefs.getLong(name, defaultVal);
        }
        catch( Exception e) {}

        return result;
    }

    /**
     * null is a valid default here; it is returned as is for a missing key.
     */
    public static String getStringPref(Context context, String name, String defaultVal) {
        String result = defaultVal;

        SharedPreferences prefs = getPrefs(context);
        try {
            result = prefs.getString(name, defaultVal);
        }
        catch( Exception e) {}

        return result;
    }

    /**
     * val must not be null, or unboxing fails before anything is written. The same holds for the
     * other numeric setters.
     */
    public static void putBooleanPref(Context context, String name, Boolean val) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, val);
        editor.commit();
    }

    public static void putFloatPref(Context context, String name, Float val) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(name, val);
        editor.commit();
    }

    public static void putIntPref(Context context, String name, Integer val) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, val);
        editor.commit();
    }

    public static void putLongPref(Context context, String name, Long val) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(name, val);
        editor.commit();
    }

    public static void putStringPref(Context context, String name, String val) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, val);
        editor.commit();
    }
}
