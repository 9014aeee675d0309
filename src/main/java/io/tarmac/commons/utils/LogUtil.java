/*
 * Sends error and info messages to the Crashlytics log; only the three-argument error variant also
 * writes to the Android log, where the throwable is recorded.
 */
package io.tarmac.commons.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class LogUtil {
    public static void e(String tag, String message) {
        Crashlytics.log(Log.ERROR, tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Crashlytics.log(Log.ERROR, tag, message);
        Log.e(tag, message, throwable);
    }

    public static void i(String tag, String message) {
        Crashlytics.log(Log.INFO, tag, message);
    }
}
