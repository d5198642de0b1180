/*
 * Typed get and set wrappers around one SharedPreferences file, opening it again through
 * getPreferences on every call rather than holding a reference. Writes use apply(), so the new
 * value is visible to reads at once while the disk write finishes in the background. Each value
 * type has its own getter with its own default, and setEmpty removes a key so that every getter
 * falls back to that default.
 */
package com.dratavo.sdk.skin.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, in one preferences file shared by every SDK package. Unset values read as
 * -1, false and "". With no context, reads give those values and writes are dropped.
 */
public class PreferenceHandler {

    public static final String PREF_NAME = "com.dratavo.sdk.preferences";

    /**
     * Null stands for "no context"; every caller checks for it before touching the preferences.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setIntPreferences(Context context, String key, int value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) preferences.edit().putInt(key, value).apply();
    }

    public static int getIntPreferences(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        // -1 is also the unset value, so a stored -1 cannot be told apart from a missing key.
        return preferences == null ? -1 : preferences.getInt(key, -1);
    }

    public static void setBoolPreferences(Context context, String key, boolean value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolPreferences(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        // The && short-circuits, so a null preferences object reads as false without calling
        // getBoolean.
        return preferences != null && preferences.getBoolean(key, false);
    }

    public static void setStrPreferences(Context context, String key, String value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) preferences.edit().putString(key, value).apply();
    }

    public static String getStrPreferences(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        // Passing null to setStrPreferences makes SharedPreferences remove the key, so it reads
        // back as "".
        return preferences == null ? "" : preferences.getString(key, "");
    }

    /**
     * After this, getInt, getBool and getStr on the same key return -1, false and "".
     */
    public static void setEmpty(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) preferences.edit().remove(key).apply();
    }
}
