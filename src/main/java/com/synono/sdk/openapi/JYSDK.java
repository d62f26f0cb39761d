/*
 * Exposes the game-facing API as a singleton that holds no state and delegates every call to
 * UnionSdk. Calls fall into setup (listener, init, debug), splash and ads, account and pay,
 * game-progress reports, and Activity lifecycle forwarding. The enter-game, level and create-role
 * reports first store the JYGameInfo in UnionSdk, so GameInfoHelper later sees the latest role,
 * and only then send the event.
 */
package com.synono.sdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.synono.sdk.openapi.base.open.bean.BIActionType;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.bean.UpgradeInfo;
import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.base.open.listener.PermissionListener;
import com.synono.sdk.openapi.base.open.listener.PreLoadADListener;
import com.synono.sdk.openapi.base.open.listener.RewardVideoListener;
import com.synono.sdk.openapi.base.open.listener.SDKGlobalListener;
import com.synono.sdk.openapi.base.open.listener.SplashListener;
import com.synono.sdk.openapi.base.open.utils.UUIDUtils;
import com.synono.sdk.openapi.union.EventTracker;
import com.synono.sdk.openapi.union.UnionSdk;

/**
 * The SDK's face to the game: each call goes to the union SDK, and every outcome reaches the game
 * through the one SDKGlobalListener it registers.
 */
public class JYSDK {
    /**
     * Created eagerly when the class loads; JYSDK has no other fields, so this one instance
     * carries nothing of its own.
     */
    private static final JYSDK instance = new JYSDK();

    public static JYSDK getInstance() {
        return instance;
    }

    /**
     * Looked up on each call rather than cached, so every method reaches whatever
     * UnionSdk.getInstance() returns at that moment.
     */
    private UnionSdk sdk() {
        return UnionSdk.getInstance();
    }

    public void initSDKGlobalListener(SDKGlobalListener listener) {
        sdk().setSDKGlobalListener(listener);
    }

    public void init(Activity activity) {
        // No per-call listener is passed; init results come back through the listener registered
        // with initSDKGlobalListener.
        sdk().initWithDefaultListener(activity);
    }

    public boolean isSDKInited() {
        return sdk().isSDKInited();
    }

    public void setDebug(boolean debug) {
        // The debug flag maps onto UnionSdk's verbose setting.
        sdk().setVerbose(debug);
    }

    public Application getApplication() {
        return sdk().getApplication();
    }

    public Context getApplicationBaseContext() {
        // SDKConfigHelper, BISysHelper and BaseHttp all get their Context through this method, so
        // UnionSdk must have a context before any of them run.
        return sdk().getContext();
    }

    public Activity getContextActivity() {
        return sdk().getCurrentActivity();
    }

    public String getChannel(Context context) {
        return sdk().getChannel(context);
    }

    public String getUUID(Context context) {
        // Unlike the other methods, this skips UnionSdk and reads the id from UUIDUtils;
        // BISysHelper reports the same value under "uuid".
        return UUIDUtils.getUUID(context);
    }

    public void requestPermission(Activity activity, PermissionListener listener) {
        sdk().requestPermission(activity, listener);
    }

    public void onAppSplashListener(AppSplashListener listener) {
        sdk().onAppSplashListener(listener);
    }

    public void showSplash(Activity activity, String posId, SplashListener listener) {
        sdk().showSplash(activity, posId, listener);
    }

    public void preLoadRewardVideo(Activity activity, String posId, PreLoadADListener listener) {
        sdk().preLoadRewardVideo(activity, posId, listener);
    }

    public void showRewardVideo(Activity activity, String posId, RewardVideoListener listener) {
        sdk().showRewardVideo(activity, posId, listener);
    }

    public boolean isLogined() {
        // Pairs with UserHelper.getCurrentUserData, which reads the matching user from the same
        // UnionSdk.
        return sdk().isUserLoggedIn();
    }

    public void login(Activity activity) {
        // login, logout and pay take no listener; their results come back on the registered global
        // listener.
        sdk().loginDefault(activity);
    }

    public void logout(Activity activity) {
        sdk().logoutDefault(activity);
    }

    public void pay(Activity activity, PayOrderData payOrderData) {
        sdk().payDefault(activity, payOrderData);
    }

    public void appUpgrade(Activity activity, UpgradeInfo upgradeInfo) {
        // The UpgradeInfo goes to UnionSdk.upgrade as built, still backed by its Builder.
        sdk().upgrade(activity, upgradeInfo);
    }

    /**
     * The game's loading stages (BIActionType.BI_LOADING_START / BI_LOADING_END).
     */
    public void sendLoadingLog(String loadingType) {
        // Only the two BIActionType constants trigger UnionSdk's loading hooks. Because equals is
        // called on the constant, any other string or null skips both branches without throwing.
        if (BIActionType.BI_LOADING_START.equals(loadingType)) {
            sdk().loadingStart();
        } else if (BIActionType.BI_LOADING_END.equals(loadingType)) {
            sdk().loadingEnd();
        }
        // Every loadingType, whether it matched a branch or not, is still sent to EventTracker as
        // an event name.
        EventTracker.getInstance().onEvent(loadingType);
    }

    /** The game's login finished; the role is not known yet. */
    public void sendGameLoginLog(JYGameInfo gameInfo) {
        // Unlike the role reports below, this does not store gameInfo, so GameInfoHelper keeps
        // returning the previously stored role.
        sdk().loginFinish(gameInfo);
    }

    /** The role entered the game; its info is kept for later orders. */
    public void sendEnterGameLog(JYGameInfo gameInfo) {
        // Storing first makes the role current in UnionSdk before enterGame handles the event.
        sdk().setGameInfo(gameInfo);
        sdk().enterGame(gameInfo);
    }

    public void sendLevelLog(JYGameInfo gameInfo) {
        // Same store-then-report order as sendEnterGameLog, so a level-up also refreshes the
        // stored role.
        sdk().setGameInfo(gameInfo);
        sdk().roleLevel(gameInfo);
    }

    public void sendCreateRoleLog(JYGameInfo gameInfo) {
        // The new role replaces the stored one before createRole reports it.
        sdk().setGameInfo(gameInfo);
        sdk().createRole(gameInfo);
    }

    public void onBackPressed(Activity activity) {
        sdk().onBackPressedDefault(activity);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // From here on each method is a one-to-one pass-through; the game's Activity calls it from
        // the matching callback and passes itself.
        sdk().onCreate(activity, savedInstanceState);
    }

    public void onStart(Activity activity) {
        sdk().onStart(activity);
    }

    public void onRestart(Activity activity) {
        sdk().onRestart(activity);
    }

    public void onResume(Activity activity) {
        sdk().onResume(activity);
    }

    public void onPause(Activity activity) {
        sdk().onPause(activity);
    }

    public void onStop(Activity activity) {
        sdk().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        sdk().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        sdk().onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdk().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        sdk().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        sdk().onConfigurationChanged(activity, newConfig);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        sdk().onSaveInstanceState(activity, outState);
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        sdk().onRestoreInstanceState(activity, savedInstanceState);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        sdk().onWindowFocusChanged(activity, hasFocus);
    }
}
