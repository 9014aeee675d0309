// Stand-in for the Crashlytics crash-report service: writes to Android's log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    /**
     * Writes the message to Android's log at the given priority (Log.ERROR, Log.INFO, ...).
     */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
