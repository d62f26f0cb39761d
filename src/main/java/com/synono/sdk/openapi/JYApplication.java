/*
 * Forwards each Application lifecycle callback to the UnionSdk singleton, always after the
 * framework's own handling. The union SDK therefore sees the same sequence the Application does:
 * attach, create, then configuration, memory and terminate events.
 */
package com.synono.sdk.openapi;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.synono.sdk.openapi.union.UnionSdk;

/**
 * The game's Application extends this, so that the union SDK follows the application's lifecycle
 * from attachBaseContext on (its plugins are loaded there).
 */
public class JYApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is already attached when UnionSdk receives it; this
        // is the earliest hook, before onCreate.
        UnionSdk.getInstance().attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Passes this Application itself, not the base context given to attachBaseContext.
        UnionSdk.getInstance().applicationOnCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UnionSdk.getInstance().applicationOnConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        UnionSdk.getInstance().applicationOnLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        UnionSdk.getInstance().applicationOnTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        UnionSdk.getInstance().applicationOnTrimMemory(level);
    }
}
