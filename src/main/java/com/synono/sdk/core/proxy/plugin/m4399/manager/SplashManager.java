/*
 * Hands the channel's splash to SplashManager2, which shows a fixed title on a fixed colour and
 * reports back to the given listener.
 */
package com.synono.sdk.core.proxy.plugin.m4399.manager;

import android.content.Context;

import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.union.SplashManager2;

/**
 * The 4399 channel's splash, shown before the SDK's own: the channel's name on its colour.
 */
public class SplashManager {

    public static void onSplashStart(Context context, int showCount, AppSplashListener splashListener) {
        // The title and colour are constants, so every call shows the same splash.
        SplashManager2.getInstance().show("4399游戏", 0xFFE8541E, splashListener);
    }
}
