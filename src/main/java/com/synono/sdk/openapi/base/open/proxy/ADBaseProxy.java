/*
 * Contract for an ad implementation: initAD with the Application, then preload and show calls
 * keyed by a placement id, posId. Each kind of ad has a preload method that reports through
 * PreLoadADListener and a show method with its own listener. Banners and splashes come in two
 * forms, one drawing into a caller's ViewGroup and one placed by the implementation; banners and
 * native ads can take an ADSize instead.
 */
package com.synono.sdk.openapi.base.open.proxy;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.synono.sdk.openapi.base.open.bean.ADSize;
import com.synono.sdk.openapi.base.open.listener.BannerListener;
import com.synono.sdk.openapi.base.open.listener.FullScreenVideoListener;
import com.synono.sdk.openapi.base.open.listener.InteractionExpressListener;
import com.synono.sdk.openapi.base.open.listener.NativeExpressListener;
import com.synono.sdk.openapi.base.open.listener.PreLoadADListener;
import com.synono.sdk.openapi.base.open.listener.RewardVideoListener;
import com.synono.sdk.openapi.base.open.listener.SplashListener;

/**
 * The ad system: preloading and showing each kind of ad by placement id; a channel's ADPlugin.
 */
public interface ADBaseProxy {
    void initAD(Application application);

    /**
     * This form draws into the caller's container; the overload below sizes the banner with an
     * ADSize instead.
     */
    void preLoadBanner(Activity activity, String posId, ViewGroup container, PreLoadADListener call);

    void preLoadBanner(Activity activity, String posId, ADSize adSize, PreLoadADListener call);

    void preLoadFullScreenVideo(Activity activity, String posId, PreLoadADListener call);

    void preLoadInteractionExpress(Activity activity, String posId, PreLoadADListener call);

    void preLoadNativeExpress(Activity activity, String posId, ADSize adSize, PreLoadADListener call);

    void preLoadRewardVideo(Activity activity, String posId, PreLoadADListener call);

    void showSplash(Activity activity, ViewGroup container, String posId, SplashListener call);

    /**
     * Splash without a container, so the implementation chooses where it appears.
     */
    void showSplash(Activity activity, String posId, SplashListener call);

    void showBanner(Activity activity, ViewGroup container, String posId, BannerListener call);

    void showBanner(Activity activity, ADSize adSize, String posId, BannerListener call);

    /**
     * Takes only posId, so an implementation has to find the banner it showed under that id.
     */
    void hideBanner(String posId);

    /**
     * The outcome comes only through RewardVideoListener, including onRewardVerify.
     */
    void showRewardVideo(Activity activity, String posId, RewardVideoListener call);

    void showFullScreenVideo(Activity activity, String posId, FullScreenVideoListener call);

    void showInteractionExpress(Activity activity, String posId, InteractionExpressListener call);

    void showNativeExpress(Activity activity, ADSize adSize, String posId, NativeExpressListener call);
}
