package com.dratavo.util;

import android.content.Context;

/**
 * Credentials the app identifies itself with to the token servers.
 */
public interface IAuthConfiguration {

    String getPackageName();

    String getAuthKey();

    String getAuthPassword();

    int getAppID();

    class Factory {
        /** The app's client id and password: the placeholders the app's own token request uses. */
        public static final String AUTH_KEY = "YOUR_CLIENT_ID";
        public static final String AUTH_PASSWORD = "YOUR_CLIENT_PASSWORD";

        public static IAuthConfiguration createConfiguration(final Context context) {
            final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return new IAuthConfiguration() {
                @Override public String getPackageName() { return JUtility.getAppPackageName(appContext); }
                @Override public String getAuthKey() { return AUTH_KEY; }
                @Override public String getAuthPassword() { return AUTH_PASSWORD; }
                @Override public int getAppID() { return JUtility.getAppID(appContext); }
            };
        }
    }
}
