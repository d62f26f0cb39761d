/*
 * Listens for the SDK splash screen: its start is only logged, and its end hands control back to
 * the owning SplashActivity through showSplash2.
 */
package com.synono.cqsrc;

import android.util.Log;

import com.synono.sdk.openapi.base.open.listener.AppSplashListener;

class SplashEndCallback implements AppSplashListener {
    final SplashActivity activity ;

    SplashEndCallback(SplashActivity activity) {
        this.activity = activity ;
    }

    @Override // com.synono.sdk.openapi.base.open.listener.AppSplashListener
    public void onSplashEnd() {
        Log.d("SplashActivity", "闪屏结束") ;
        activity.showSplash2() ;
    }

    @Override // com.synono.sdk.openapi.base.open.listener.AppSplashListener
    public void onSplashStart() {
        Log.d("SplashActivity", "闪屏开始") ;
    }
}
