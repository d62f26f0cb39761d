/*
 * Supplies the app's package name from the SDK's app context and an md5 sign over a list of
 * values, both used in one-tap login requests.
 */
package cn.m4399.operate;

/**
 * The app facts the one-tap login requests carry: the package name and the request sign.
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static String getPackageName() {
        return SdkContext.getAppContext().getPackageName();
    }

    /** The md5 of the values joined in the order given (the order the server signs them in). */
    public static String sign(String... values) {
        return Md5Utils.getObjectsMd5(values);
    }
}
