/*
 * A thin wrapper over android.util.Log that always uses the tag JYSDK.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.util.Log;

/**
 * SDK log under one tag. Debug, info and verbose lines show only while verbose is on; warnings and
 * errors always show.
 */
public class LogUtils {
    public static final String TAG = "JYSDK";
    /**
     * Public and mutable, starting true, so v, d and i print until something sets it to false.
     */
    public static boolean verbose = true;

    public static void v(String msg) {
        if (verbose) {
            Log.v(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (verbose) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (verbose) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
