/*
 * Connects the 4399 operate center to the SDK's API proxy. init builds the operate center config
 * from channel config and the current orientation on the UI thread. Account switch and logout
 * callbacks are forwarded to the SDK's inner global listener. A back press shows the 4399 quit
 * dialog, and the app splash is handed to SplashManager. Init and quit handling share the operate
 * center instance fetched in the constructor. showAppSplash reads the context stored by
 * attachBaseContext, so that hook must run first.
 */
package com.synono.sdk.core.proxy.plugin.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;

import com.synono.sdk.channel.library.helper.PlatformLogHelper;
import com.synono.sdk.core.proxy.plugin.base.APIBasePlugin;
import com.synono.sdk.core.proxy.plugin.m4399.manager.SplashManager;
import com.synono.sdk.openapi.base.open.helper.SDKChannelConfigHelper;
import com.synono.sdk.openapi.base.open.helper.SDKGlobalListenerHelper;
import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.base.open.listener.BackPressedListener;
import com.synono.sdk.openapi.base.open.listener.InitListener;
import com.synono.sdk.openapi.base.open.listener.SDKGlobalListener;

public class APIPlugin extends APIBasePlugin {

    /**
     * Obtained once in the constructor; init and quit handling both use this same instance.
     */
    public final OperateCenter mOpeCenter;

    public APIPlugin() {
        mOpeCenter = OperateCenter.getInstance();
    }

    /**
     * Channel config key whose value is passed to setGameKey when the operate center is
     * configured.
     */
    public final String M4399_GAME_KEY = "m4399_game_key";

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Sets the tag PlatformLogHelper uses for the log lines this plugin writes later.
        PlatformLogHelper.setLogTag("4399 SDK");
    }

    @Override
    public void init(Activity activity, InitListener initListener) {
        if (activity != null) {
            // Initialisation is posted to the UI thread; with a null activity nothing is started
            // and initListener is never called.
            activity.runOnUiThread(() -> initOperateCenter(activity, initListener));
        }
    }

    @Override
    public boolean isSDKInited() {
        return false;
    }

    /**
     * 初始化4399渠道
     * @param activity 上下文
     */
    private void initOperateCenter(Activity activity, InitListener initListener) {
        String gamekey = SDKChannelConfigHelper.getInstance().getSDKChannelConfigValue(M4399_GAME_KEY);
        // 横屏传0，其他传1
        int orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
        // Debug, excess support and notch compatibility are all off; the floating logo uses style
        // one at the left edge of the screen.
        OperateCenterConfig config = new OperateCenterConfig.Builder(activity)
                .setGameKey(gamekey)
                .setDebugEnabled(false)
                .setOrientation(orientation)
                .setSupportExcess(false)
                .setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE)
                .setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_LEFT)
                .compatNotch(false)
                .build();
        if (mOpeCenter != null) {
            mOpeCenter.setConfig(config);
            // setConfig runs before init so the operate center gets the config built above before
            // it starts; init completion is passed on to initListener when one is given.
            mOpeCenter.init(activity, new OperateCenter.OnInitGloabListener() {
                @Override
                public void onSwitchUserAccountFinished(boolean fromFloatWindow, User user) {
                    PlatformLogHelper.d("【平台切换账号回调：" + (fromFloatWindow ? "悬浮窗-个人中心-注销" : "手动注销"));
                    // A switch of account is reported to the SDK the same way as a logout: code
                    // 3000 with null data and an empty Error. Nothing is sent when no inner
                    // listener is registered.
                    SDKGlobalListener innerSDKGlobalListener = SDKGlobalListenerHelper.getInstance().getInnerSDKGlobalListener();
                    if (innerSDKGlobalListener != null) {
                        innerSDKGlobalListener.onResult(
                                3000,
                                null,
                                SDKGlobalListener.Error.Builder.create().build());
                    }
                }

                @Override
                public void onInitFinished(boolean result, User user) {
                    PlatformLogHelper.d("平台初始化回调");
                    if (initListener != null) {
                        initListener.onInitSuccess();
                    }
                }

                @Override
                public void onUserAccountLogout(boolean fromFloatWindow) {
                    PlatformLogHelper.d("平台注销账号回调：" + (fromFloatWindow ? "悬浮窗-个人中心-注销" : "手动注销"));
                    // Same report as the account switch above: code 3000, null data and an empty
                    // Error.
                    SDKGlobalListener innerSDKGlobalListener = SDKGlobalListenerHelper.getInstance().getInnerSDKGlobalListener();
                    if (innerSDKGlobalListener != null) {
                        innerSDKGlobalListener.onResult(3000, null, SDKGlobalListener.Error.Builder.create().build());
                    }
                }
            });
        }
    }

    @Override
    public void applicationOnCreate(Application application) {
        super.applicationOnCreate(application);
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onBackPressed(Activity activity, BackPressedListener backPressedListener) {
        if (activity != null) {
            // The quit dialog is requested on the UI thread; with a null activity the back press
            // is neither handled nor reported to backPressedListener.
            activity.runOnUiThread(() -> handleQuitGame(activity, backPressedListener));
        }
    }

    /**
     * 弹出4399退出确认框，确认后结束当前进程
     * @param activity 上下文
     */
    private void handleQuitGame(Activity activity, BackPressedListener backPressedListener) {
        if (mOpeCenter != null) {
            // The user's answer arrives later in onQuitGame. On confirm the activity is finished,
            // then the process is killed, and System.exit follows as a second way to end it.
            mOpeCenter.shouldQuitGame(activity, new OperateCenter.OnQuitGameListener() {
                @Override
                public void onQuitGame(boolean quitGame) {
                    if (quitGame) {
                        PlatformLogHelper.d("确认退出游戏");
                        activity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } else {
                        PlatformLogHelper.i("取消退出游戏");
                    }
                }
            });
            // handleBackPressed(true) is sent right after the dialog is requested, before the user
            // has answered it; when mOpeCenter is null neither the dialog nor this report happens.
            if (backPressedListener != null) {
                backPressedListener.handleBackPressed(true);
            }
        }
    }

    @Override
    public void showAppSplash(int showCount, AppSplashListener splashListener) {
        // Passes mContext from attachBaseContext, which is still null if that hook has not run
        // yet.
        SplashManager.onSplashStart(mContext, showCount, splashListener);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onAppSplashListener(AppSplashListener splashListener) {

    }

    @Override
    public void applicationOnTerminate() {

    }

    @Override
    public void applicationOnTrimMemory(int level) {

    }

    @Override
    public void applicationOnConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void applicationOnLowMemory() {

    }

    @Override
    public String getChannel(Context context) {
        return null;
    }

}
