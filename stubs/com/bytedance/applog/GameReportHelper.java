/*
 * Events accumulate in a static copy-on-write list that is never cleared, and it can be read from
 * any thread.
 */
package com.bytedance.applog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics service's game event reporter: it records each event it is given
 * (name and fields, in call order) and prints it; nothing is sent anywhere.
 */
public class GameReportHelper {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private static void record(String event) {
        events.add(event);
        System.out.println("analytics <- " + event);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        record("register method=" + method + " success=" + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        record("purchase type=" + contentType + " name=" + contentName + " id=" + contentId + " number=" + contentNumber
                + " channel=" + paymentChannel + " currency=" + currency + " success=" + isSuccess + " amount=" + currencyAmount);
    }
}
