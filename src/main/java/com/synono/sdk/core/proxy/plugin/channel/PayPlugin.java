/*
 * Carries out a payment through 4399. pay first lets the base class record the activity, order and
 * PayInfo. Then, on the UI thread, it asks PlatformPayHelper to create a platform order, and on
 * success starts the 4399 recharge with the order id that was returned. Both an order creation
 * failure and the recharge result are reported to payListener with the base class's payInfo field.
 */
package com.synono.sdk.core.proxy.plugin.channel;

import android.app.Activity;
import android.app.Application;

import cn.m4399.operate.OperateCenter;

import com.synono.sdk.channel.library.helper.PlatformLogHelper;
import com.synono.sdk.channel.library.helper.PlatformPayHelper;
import com.synono.sdk.channel.library.listener.PlatformCreatePayOrderListener;
import com.synono.sdk.core.proxy.plugin.base.PayBasePlugin;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.listener.PayListener;

import java.util.Map;

public class PayPlugin extends PayBasePlugin {

    @Override
    public void initPay(Application application) {

    }

    @Override
    public void pay(Activity activity, PayOrderData payOrderData, PayListener payListener) {
        // super runs first so payInfo is already built when any callback below reads it.
        super.pay(activity, payOrderData, payListener);
        if (activity != null) {
            // A null activity skips the whole flow, and payListener is never called.
            activity.runOnUiThread(() -> createPayOrderAndRecharge(payOrderData, activity, payListener));
        }
    }

    private void createPayOrderAndRecharge(PayOrderData payOrderData, Activity activity, PayListener payListener) {
        // With no order there is nothing to create, and the listener is not told.
        if (payOrderData == null) {
            return;
        }
        PlatformPayHelper.createPlatformPayOrder(payOrderData, new PlatformCreatePayOrderListener() {
            @Override
            public void onCreatePayOrderSuccess(String orderId, Map<String, String> params) {
                // The cast drops any fraction toward zero; for example a price of 6.5 becomes 6
                // before it is passed as the recharge amount.
                int money = (int) payOrderData.getPrice();
                // The orderId returned by platform order creation is used here, not
                // payOrderData.getOrderId(); the product name still comes from the caller's order.
                OperateCenter.getInstance().recharge(activity, money, orderId, payOrderData.getProductName(), new OperateCenter.OnRechargeFinishedListener() {
                    @Override
                    public void onRechargeFinished(boolean paySuccess, int resultCode, String msg) {
                        PlatformLogHelper.d(String.format("平台支付回调：[success: %s | resultCode: %s | msg: %s]", paySuccess, resultCode, msg));
                        if (paySuccess) {
                            PlatformLogHelper.d("平台支付成功");
                            if (payListener != null) {
                                // payInfo is the instance field as it stands when this callback
                                // fires, so it reflects the latest pay call made on this plugin.
                                payListener.onPaySuccess(payInfo);
                            }
                        } else {
                            PlatformLogHelper.e("平台支付失败");
                            if (payListener != null) {
                                payListener.onPayFailure(payInfo, resultCode, msg);
                            }
                        }
                    }
                });
            }

            @Override
            public void onCreatePayOrderFailure(int errorCode, String msg) {
                if (payListener != null) {
                    // Order creation errors reach the caller with the helper's errorCode and msg,
                    // and no recharge is attempted.
                    payListener.onPayFailure(payInfo, errorCode, msg);
                }
            }
        });
    }

}
