/*
 * Writes debug logs only while the static enabled flag, which is off by default, is true.
 */
package com.synono.cqsrc.log;

import android.util.Log;

public class DebugLog {
    public static boolean enabled = false;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
