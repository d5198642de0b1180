/*
 * Builds the app and device description the login SDK sends, as an interface plus a factory whose
 * anonymous implementation forwards each getter to JUtility. Nothing is cached: every call reads
 * its value again, so date, time and GPS reflect the moment of the call.
 */
package com.dratavo.sdk.login;

import android.content.Context;

import com.dratavo.sdk.util.JUtility;
import com.dratavo.sdk.util.UserType;

/**
 * What the login SDK sends about the app and the device.
 */
public interface IConfiguration {

    String getPackageName();

    String getAppPassword();

    int getAppID();

    UserType getUserType();

    String getOS();

    String getLanguageCode();

    String getDate();

    String getTime();

    String getMacAddress();

    String getGPSLatitude();

    String getGPSLongitude();

    class Factory {
        public static IConfiguration createConfiguration(final Context context) {
            // Uses the application context so the returned object, which may outlive the caller,
            // does not hold an Activity; falls back to the given context when
            // getApplicationContext returns null.
            final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return new IConfiguration() {
                @Override public String getPackageName() { return JUtility.getAppPackageName(appContext); }
                @Override public String getAppPassword() { return JUtility.getPassword(appContext); }
                @Override public int getAppID() { return JUtility.getAppID(appContext); }
                @Override public UserType getUserType() { return JUtility.getUserTypebyApp(appContext); }
                // The only value fixed here rather than read from the device.
                @Override public String getOS() { return "android"; }
                @Override public String getLanguageCode() { return JUtility.getLanguageCode(); }
                @Override public String getDate() { return JUtility.getDate(); }
                @Override public String getTime() { return JUtility.getTime(); }
                @Override public String getMacAddress() { return JUtility.getMacAddress(); }
                @Override public String getGPSLatitude() { return JUtility.getGPSLatitude(appContext); }
                @Override public String getGPSLongitude() { return JUtility.getGPSLongitude(appContext); }
            };
        }
    }
}
