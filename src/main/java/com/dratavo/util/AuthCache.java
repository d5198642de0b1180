/*
 * Stores and reads one access token under the key access_token, in a private SharedPreferences
 * file named after the given package name plus .auth. putAuthToken saves through apply, and
 * getAuthToken returns null when nothing is stored.
 */
package com.dratavo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The access token, in a preferences file of the given name.
 */
public class AuthCache {
    private static final String KEY_AUTH_TOKEN = "access_token";
    private final SharedPreferences preferences;

    public AuthCache(Context context, String packageName) {
        preferences = context.getSharedPreferences(packageName + ".auth", Context.MODE_PRIVATE);
    }

    public void putAuthToken(String token) {
        preferences.edit().putString(KEY_AUTH_TOKEN, token).apply();
    }

    public String getAuthToken() {
        return preferences.getString(KEY_AUTH_TOKEN, null);
    }
}
