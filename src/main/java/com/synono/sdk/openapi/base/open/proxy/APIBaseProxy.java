/*
 * Contract for the SDK's core API and for the host callbacks it must receive. The application
 * methods mirror Application's lifecycle, from attachBaseContext on. The activity methods mirror
 * Activity's callbacks and also pass the activity. init reports through InitListener, and
 * isSDKInited exposes the init state.
 */
package com.synono.sdk.openapi.base.open.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.base.open.listener.BackPressedListener;
import com.synono.sdk.openapi.base.open.listener.InitListener;

/**
 * The SDK's own API (init, splash, back key) and the application and activity lifecycle it follows;
 * implemented by the union SDK's access proxy and by a channel's APIPlugin.
 */
public interface APIBaseProxy {
    /**
     * Mirrors Application.attachBaseContext, which the platform calls before applicationOnCreate.
     */
    void attachBaseContext(Context context);

    void applicationOnCreate(Application application);

    void applicationOnConfigurationChanged(Configuration configuration);

    void applicationOnLowMemory();

    void applicationOnTerminate();

    void applicationOnTrimMemory(int level);

    void init(Activity activity, InitListener initListener);

    boolean isSDKInited();

    String getChannel(Context context);

    void onAppSplashListener(AppSplashListener splashListener);

    void showAppSplash(int orientation, AppSplashListener splashListener);

    /**
     * The answer comes back through BackPressedListener instead of a return value.
     */
    void onBackPressed(Activity activity, BackPressedListener backPressedListener);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Requests made with PermissionCheckUtils are answered only when this result reaches its
     * onRequestPermissionsResult.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
