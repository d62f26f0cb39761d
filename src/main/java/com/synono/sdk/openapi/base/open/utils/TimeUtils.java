/*
 * Wall-clock time in milliseconds, from System.currentTimeMillis.
 */
package com.synono.sdk.openapi.base.open.utils;

public class TimeUtils {

    /**
     * The current time in milliseconds.
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
}
