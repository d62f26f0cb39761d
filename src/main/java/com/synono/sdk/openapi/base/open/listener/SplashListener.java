/*
 * Events of an ad splash from ADBaseProxy.showSplash: load, click, skip, timeout, close or error.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface SplashListener {
    void onLoadSuccess();

    void onClick();

    void onSkip();

    void onTimeOver();

    void onClose();

    void onError(int code, String msg);
}
