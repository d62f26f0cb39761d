/*
 * Extends JYSdkProxy with a forwarding layer: each application and activity callback routed here
 * goes unchanged to channelProxy when one is set, and does nothing otherwise. Only a few calls add
 * work of their own. applicationOnCreate first registers lifecycle callbacks and reports init
 * info, onRequestPermissionsResult first feeds PermissionCheckUtils, and onBackPressed falls back
 * to the inherited behaviour. appInfo and channelProxy come from the superclass, so these methods
 * rely on it having set them.
 */
package com.synono.sdk.openapi.union;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.synono.sdk.openapi.base.open.listener.BackPressedListener;
import com.synono.sdk.openapi.base.open.model.AppInfo;
import com.synono.sdk.openapi.base.open.permission.PermissionCheckUtils;

/**
 * The union SDK's own API proxy: JYSdkProxy's init, splash, agreement and permission flow, with the
 * application and activity lifecycle handed on to the channel's APIPlugin when there is one.
 */
public class AccessApiProxy extends JYSdkProxy {

    /**
     * May return null; getAppChannel guards the same field.
     */
    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * The platform the app info names; "" before init.
     */
    public String getAppChannel(Context context) {
        // The context argument is unused; the answer depends only on appInfo.
        return appInfo != null ? appInfo.getPlatform() : "";
    }

    /**
     * The base context goes only to the channel here; with no channel this override stores
     * nothing.
     */
    @Override
    public void attachBaseContext(Context context) {
        if (channelProxy != null) {
            channelProxy.attachBaseContext(context);
        }
    }

    @Override
    public void applicationOnCreate(Application application) {
        // These two inherited calls run before the channel's own onCreate, and they run even when
        // there is no channel.
        registerLifecycleCallbacks(application);
        reportInitInfo(application);
        if (channelProxy != null) {
            channelProxy.applicationOnCreate(application);
        }
    }

    /**
     * A channel with its own quit dialog takes the back key; without one the SDK's exit dialog shows.
     */
    @Override
    public void onBackPressed(Activity activity, BackPressedListener listener) {
        if (channelProxy != null) {
            channelProxy.onBackPressed(activity, listener);
        } else {
            super.onBackPressed(activity, listener);
        }
    }

    /**
     * Returns null, not "", when there is no channel, unlike getAppChannel, so callers must handle
     * both.
     */
    @Override
    public String getChannel(Context context) {
        return channelProxy != null ? channelProxy.getChannel(context) : null;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // PermissionCheckUtils sees every result first, whatever the request code, and the channel
        // then gets the same arrays.
        PermissionCheckUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (channelProxy != null) {
            channelProxy.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * The application-level callbacks from here on do nothing when there is no channel.
     */
    @Override
    public void applicationOnConfigurationChanged(Configuration configuration) {
        if (channelProxy != null) {
            channelProxy.applicationOnConfigurationChanged(configuration);
        }
    }

    @Override
    public void applicationOnLowMemory() {
        if (channelProxy != null) {
            channelProxy.applicationOnLowMemory();
        }
    }

    @Override
    public void applicationOnTerminate() {
        if (channelProxy != null) {
            channelProxy.applicationOnTerminate();
        }
    }

    @Override
    public void applicationOnTrimMemory(int level) {
        if (channelProxy != null) {
            channelProxy.applicationOnTrimMemory(level);
        }
    }

    /**
     * The activity callbacks from here down are pure pass-throughs: the game must call each from
     * the matching Activity method, and without a channel they are no-ops.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (channelProxy != null) {
            channelProxy.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (channelProxy != null) {
            channelProxy.onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (channelProxy != null) {
            channelProxy.onRestart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (channelProxy != null) {
            channelProxy.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (channelProxy != null) {
            channelProxy.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (channelProxy != null) {
            channelProxy.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (channelProxy != null) {
            channelProxy.onDestroy(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (channelProxy != null) {
            channelProxy.onNewIntent(activity, intent);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results pass on whatever the request code, so the channel receives codes it did not
        // start.
        if (channelProxy != null) {
            channelProxy.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (channelProxy != null) {
            channelProxy.onConfigurationChanged(activity, newConfig);
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        if (channelProxy != null) {
            channelProxy.onSaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (channelProxy != null) {
            channelProxy.onRestoreInstanceState(activity, savedInstanceState);
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (channelProxy != null) {
            channelProxy.onWindowFocusChanged(activity, hasFocus);
        }
    }
}
