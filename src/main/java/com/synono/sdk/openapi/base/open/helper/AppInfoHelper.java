/*
 * Exposes as a singleton the AppInfo held by UnionSdk; it stores nothing itself, so each call
 * reads UnionSdk's current value.
 */
package com.synono.sdk.openapi.base.open.helper;

import com.synono.sdk.openapi.base.open.model.AppInfo;
import com.synono.sdk.openapi.union.UnionSdk;

public class AppInfoHelper {
    private static final AppInfoHelper instance = new AppInfoHelper();

    public static AppInfoHelper getInstance() {
        return instance;
    }

    /**
     * The app info from the last successful init request; null before it.
     */
    public AppInfo getAppInfo() {
        return UnionSdk.getInstance().getAppInfo();
    }
}
