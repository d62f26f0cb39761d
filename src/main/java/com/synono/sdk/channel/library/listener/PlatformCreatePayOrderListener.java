/*
 * Two outcomes of creating a pay order: the order id with the whole answer map, or an error code
 * and message.
 */
package com.synono.sdk.channel.library.listener;

import java.util.Map;

/**
 * The partner server's order for a payment: success carries its order number and whole answer.
 */
public interface PlatformCreatePayOrderListener {
    void onCreatePayOrderSuccess(String orderId, Map<String, String> params);

    void onCreatePayOrderFailure(int errorCode, String msg);
}
