/*
 * Records a payment's state for subclasses: pay keeps the activity and order and builds a PayInfo
 * from the order's id, price, product id, product name, extra and notify URL. A null argument
 * leaves the earlier stored value in place. Subclasses that call super.pay first can then read
 * payInfo from their own callbacks.
 */
package com.synono.sdk.core.proxy.plugin.base;

import android.app.Activity;

import com.synono.sdk.openapi.base.open.bean.PayInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.proxy.PayBaseProxy;

public abstract class PayBasePlugin implements PayBaseProxy {

    public Activity activity;

    public PayOrderData payOrderData;

    public PayInfo payInfo;

    @Override
    public void pay(Activity activity, PayOrderData payOrderData, PayListener payListener) {
        if (activity != null) {
            this.activity = activity;
        }
        if (payOrderData != null) {
            this.payOrderData = payOrderData;
            payInfo = PayInfo.Builder.create()
                    .setOrderId(payOrderData.getOrderId())
                    .setPrice(payOrderData.getPrice())
                    .setProductId(payOrderData.getProductId())
                    .setProductName(payOrderData.getProductName())
                    .setExtra(payOrderData.getExtra())
                    .setNotify_url(payOrderData.getNotify_url())
                    .build();
        }
    }

}
