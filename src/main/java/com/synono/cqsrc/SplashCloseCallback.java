package com.synono.cqsrc;

import android.util.Log;

import com.synono.sdk.openapi.base.open.listener.SplashListener;

/**
 * Every way the splash can finish (close, error, skip, timeout) leads to the main page, so startup
 * never stalls on the ad.
 */
class SplashCloseCallback implements SplashListener {
    final SplashActivity activity ;

    SplashCloseCallback(SplashActivity splashActivity) {
        activity = splashActivity ;
    }

    @Override // com.synono.sdk.openapi.base.open.listener.SplashListener
    public void onClick() {
    }

    @Override // com.synono.sdk.openapi.base.open.listener.SplashListener
    public void onClose() {
        Log.d("SplashActivity", "onClose: init");
        // More than one end callback may fire, so goMainPage can be reached more than once.
        activity.goMainPage() ;
    }

    @Override // com.synono.sdk.openapi.base.open.listener.SplashListener
    public void onError(int code, String msg) {
        Log.d("SplashActivity", "onError: init");
        activity.goMainPage() ;
    }

    @Override // com.synono.sdk.openapi.base.open.listener.SplashListener
    public void onLoadSuccess() {
    }

    @Override // com.synono.sdk.openapi.base.open.listener.SplashListener
    public void onSkip() {
        Log.d("SplashActivity", "onSkip: init");
        activity.goMainPage() ;
    }

    @Override // com.synono.sdk.openapi.base.open.listener.SplashListener
    public void onTimeOver() {
        Log.d("SplashActivity", "onTimeOver: init");
        activity.goMainPage() ;
    }
}
