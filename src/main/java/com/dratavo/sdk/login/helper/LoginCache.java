package com.dratavo.sdk.login.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dratavo.sdk.common.StringSet;

/**
 * Session of the login SDK: the token and the signed-in account's fields (StringSet.CACHE_* keys),
 * in the app's own preferences file for the login SDK.
 */
public class LoginCache {
    private final SharedPreferences preferences;

    public LoginCache(Context context, String packageName) {
        preferences = context.getSharedPreferences(packageName + ".login", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return preferences.getString(StringSet.token, null);
    }

    public void putToken(String token) {
        preferences.edit().putString(StringSet.token, token).apply();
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

    public void clearAll() {
        preferences.edit().clear().apply();
    }
}
