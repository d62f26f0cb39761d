/*
 * Prefixes each message with a bracketed tag and passes it to LogUtils at the matching level. The
 * tag is one static value shared by every caller, and until setLogTag runs the message reads like
 * "[]msg".
 */
package com.synono.sdk.channel.library.helper;

import com.synono.sdk.openapi.base.open.utils.LogUtils;

public class PlatformLogHelper {

    /**
     * 日志tag
     */
    private static String LOG_TAG = "";

    /**
     * 设置日志tag
     */
    public static void setLogTag(String tag){
        LOG_TAG = tag;
    }

    public static void v(String msg) {
        // With tag "X" and msg "ok", the logged text is "[X]ok".
        LogUtils.v(String.format("[%s]%s",LOG_TAG ,msg));
    }

    public static void d(String msg) {
        LogUtils.d(String.format("[%s]%s",LOG_TAG ,msg));
    }

    public static void i(String msg) {
        LogUtils.i(String.format("[%s]%s",LOG_TAG ,msg));
    }

    public static void w(String msg) {
        LogUtils.w(String.format("[%s]%s",LOG_TAG ,msg));
    }

    public static void e(String msg) {
        LogUtils.e(String.format("[%s]%s",LOG_TAG ,msg));
    }

}
