/*
 * Reads the platform's SDK level, model and release once, when the class loads, and works out the
 * active network type through the connectivity service of SdkContext's application context. That
 * context must be available before getNetworkType is called.
 */
package cn.m4399.operate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * The device facts the SDK reports and branches on.
 */
public final class DeviceInfo3 {
    /**
     * Read once at class load; sdkVersion and sdkInt below hold this same number.
     */
    public static final int sdkLevel = Build.VERSION.SDK_INT;
    public static final int sdkVersion = sdkLevel;
    public static final int sdkInt = sdkLevel;
    public static final String deviceModel = Build.MODEL;
    public static final String systemVersion = Build.VERSION.RELEASE;

    private DeviceInfo3() {
    }

    /** "WIFI", "MOBILE", or "NONE" when there is no connected network. */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) SdkContext.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
