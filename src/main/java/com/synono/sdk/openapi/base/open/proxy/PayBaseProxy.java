/*
 * Contract for payment: initPay with the Application, then each pay call sends one PayOrderData
 * and answers through PayListener with a PayInfo.
 */
package com.synono.sdk.openapi.base.open.proxy;

import android.app.Activity;
import android.app.Application;

import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.listener.PayListener;

/**
 * The payment system; a channel's PayPlugin.
 */
public interface PayBaseProxy {
    void initPay(Application application);

    void pay(Activity activity, PayOrderData payOrderData, PayListener payListener);
}
