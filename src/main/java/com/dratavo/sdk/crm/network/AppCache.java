package com.dratavo.sdk.crm.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The CRM SDK's cache (the counselor's record), in the app's own preferences file for the CRM SDK.
 */
public class AppCache {
    private final SharedPreferences preferences;

    public AppCache(Context context, String packageName) {
        preferences = context.getSharedPreferences(packageName + ".crm", Context.MODE_PRIVATE);
    }

    /** Stores each int or String of the bundle under its key. */
    public void save(Bundle values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }
}
