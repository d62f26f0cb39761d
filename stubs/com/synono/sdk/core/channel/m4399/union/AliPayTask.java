/*
 * pay ignores the order text and the loading flag, and it shows no page.
 */
package com.synono.sdk.core.channel.m4399.union;

import android.app.Activity;

/**
 * Stand-in for Alipay's pay task (the Alipay SDK is outside code and not here). A billing
 * stand-in: it never pays; every call answers that the player cancelled (resultStatus 6001).
 * It never answers 8000 or an empty status, which AliPayChannel would report as success.
 */
public class AliPayTask {
    public static final String UNPAID = "resultStatus={6001};memo={stand-in: not paid};result={}";

    public final Activity activity;

    public AliPayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks like the real task would; answers unpaid at once. */
    public String pay(String orderInfo, boolean showLoading) {
        return UNPAID;
    }
}
