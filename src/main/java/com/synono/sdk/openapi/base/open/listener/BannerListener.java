/*
 * Error callback for ADBaseProxy.showBanner; it reports only failures, with code and message.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface BannerListener {
    void onError(int code, String msg);
}
