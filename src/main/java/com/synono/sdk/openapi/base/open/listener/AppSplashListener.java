/*
 * Callbacks that APIBaseProxy's splash methods take, marking the splash's start and end.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface AppSplashListener {
    void onSplashStart();

    void onSplashEnd();
}
