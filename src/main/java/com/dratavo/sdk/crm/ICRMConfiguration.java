/*
 * Describes the app to the CRM SDK by its package name and app ID. Factory returns an anonymous
 * implementation that asks JUtility again on each getter call.
 */
package com.dratavo.sdk.crm;

import android.content.Context;

import com.dratavo.sdk.util.JUtility;

/**
 * What the CRM SDK sends about the app.
 */
public interface ICRMConfiguration {

    String getPackageName();

    int getAppID();

    class Factory {
        public static ICRMConfiguration createConfiguration(final Context context) {
            // Uses the application context when there is one, so the result doesn't keep the
            // passed context.
            final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return new ICRMConfiguration() {
                @Override public String getPackageName() { return JUtility.getAppPackageName(appContext); }
                @Override public int getAppID() { return JUtility.getAppID(appContext); }
            };
        }
    }
}
