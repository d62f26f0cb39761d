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
        // Every level prefixes the message with the bracketed tag, for example "[pay]msg" when the
        // tag is "pay".
        String log = String.format("[%s]%s",LOG_TAG ,msg);
        LogUtils.v(log);
    }

    public static void d(String msg) {
        String log = String.format("[%s]%s",LOG_TAG ,msg);
        LogUtils.d(log);
    }

    public static void i(String msg) {
        String log = String.format("[%s]%s",LOG_TAG ,msg);
        LogUtils.i(log);
    }

    public static void w(String msg) {
        String log = String.format("[%s]%s",LOG_TAG ,msg);
        LogUtils.w(log);
    }

    public static void e(String msg) {
        String log = String.format("[%s]%s",LOG_TAG ,msg);
        LogUtils.e(log);
    }

}
