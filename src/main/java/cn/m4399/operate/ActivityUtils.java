/*
 * Answers small yes-or-no questions about the device for the rest of the SDK. They cover whether
 * an activity or context can still be used, whether a network is up, whether given packages are
 * installed, and whether the game-box package has an activity for an intent action. The many isX
 * names are aliases that all end in isValid or isActionAvailable.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

/**
 * Whether an activity can still show windows: not null, not finishing, not destroyed.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isValid(Context context) {
        // Only an Activity is checked for finishing or destroyed; any other non-null context, such
        // as the application context, counts as valid.
        return context instanceof Activity ? isValid((Activity) context) : context != null;
    }

    /** Whether a network is connected now. */
    public static boolean isNetworkAvailable() {
        // Any network type other than NONE, including an unknown value, counts as connected.
        return !"NONE".equals(DeviceInfo3.getNetworkType());
    }

    /** Whether the 4399 game-box app is installed. */
    public static boolean isGameBoxAvailable() {
        return FileUtils.isPackageInstalled(ActionRouter.GAME_BOX_PACKAGE);
    }

    public static boolean isGameBoxInstalled() { return isGameBoxAvailable(); }
    public static boolean isQQInstalled() { return FileUtils.isPackageInstalled("com.tencent.mobileqq"); }
    public static boolean isWeiboInstalled() { return FileUtils.isPackageInstalled("com.sina.weibo"); }
    public static boolean isWechatInstalled() { return FileUtils.isPackageInstalled("com.tencent.mm"); }

    /** Whether an activity in the package answers the intent action. */
    public static boolean isActionAvailable(String action, String packageName) {
        android.content.Intent intent = new android.content.Intent(action).setPackage(packageName);
        // Flags 0 asks the package manager for every matching activity in that package. An empty
        // list means the app is missing or has no activity for the action.
        return !SdkContext.getAppContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Whether the game box can open its router pages. */
    public static boolean isRouteEnabled() {
        return isActionAvailable("com.m4399.gamecenter.action.ROUTER", ActionRouter.GAME_BOX_PACKAGE);
    }

    public static boolean isActive(Activity activity) { return isValid(activity); }
    public static boolean isActivityValid(Activity activity) { return isValid(activity); }
    public static boolean isActivityAlive(Activity activity) { return isValid(activity); }
    public static boolean isAlive(Activity activity) { return isValid(activity); }
    public static boolean isAvailable(Context context) { return isValid(context); }
}
