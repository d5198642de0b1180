/*
 * Supplies the app id for batch-id requests. Factory's implementation calls JUtility.getAppID on
 * every call, with the application context when there is one, else the given context.
 */
package com.dratavo.util;

import android.content.Context;

/**
 * What the batch-id request sends about the app.
 */
public interface IBatchConfiguration {

    int getAppID();

    class Factory {
        public static IBatchConfiguration createConfiguration(final Context context) {
            final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return new IBatchConfiguration() {
                @Override public int getAppID() { return JUtility.getAppID(appContext); }
            };
        }
    }
}
