/*
 * Outcome of PayBaseProxy.pay; both callbacks carry a PayInfo, and failure adds a code and
 * message.
 */
package com.synono.sdk.openapi.base.open.listener;

import com.synono.sdk.openapi.base.open.bean.PayInfo;

public interface PayListener {
    void onPaySuccess(PayInfo payInfo);

    void onPayFailure(PayInfo payInfo, int code, String msg);
}
