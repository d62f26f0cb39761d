/*
 * Writes a throwable's stack trace at warning level under one fixed tag.
 */
package com.ishumei.mirror.util;

import android.util.Log;

/**
 * The library's log.
 */
public final class LogUtils {
    public static final String TAG = "ishumei";

    public static void log(Throwable e) {
        Log.w(TAG, e);
    }
}
