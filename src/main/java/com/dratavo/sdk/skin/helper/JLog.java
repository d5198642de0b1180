/*
 * Logcat helpers: debug lines use the fixed tag, error lines the caller's tag.
 */
package com.dratavo.sdk.skin.helper;

import android.util.Log;

public class JLog {
    public static final String TAG = "DRATAVO_SDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
