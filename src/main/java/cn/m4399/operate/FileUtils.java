/*
 * Static helpers for the host app and other installed packages, all working through the SDK
 * application context: version lookups, APK install, package checks, launching, exiting and a
 * foreground test. Lookup failures are logged and turned into plain values ("", -1, null, false or
 * 0) instead of exceptions, so callers test the return value rather than catching.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

public class FileUtils {

    public static ApplicationInfo getAppInfo() {
        return SdkContext.getAppContext().getApplicationInfo();
    }

    /**
     * Returns "" when the package info cannot be read.
     */
    public static String getAppVersionName() {
        try {
            PackageInfo packageInfo = getAppPackageInfo();
            return packageInfo != null ? packageInfo.versionName : "";
        } catch (Exception e) {
            Logger.logErrorMessage("Get app version failed: %s", e.getMessage());
            return "";
        }
    }

    /**
     * The int versionCode is widened to long; -1 means the info was unavailable.
     */
    public static long getAppVersionCode() {
        try {
            PackageInfo packageInfo = getAppPackageInfo();
            return packageInfo != null ? packageInfo.versionCode : -1L;
        } catch (Exception e) {
            Logger.logErrorMessage("Get app version failed: %s", e.getMessage());
            return -1L;
        }
    }

    public static boolean installApkFile(File apkFile) {
        return installApk(apkFile.getAbsolutePath());
    }

    /**
     * True means only that the installer activity was started, not that installation finished.
     */
    public static boolean installApk(String filePath) {
        File apkFile = new File(filePath);
        if (!apkFile.exists()) {
            return false;
        }

        Context context = SdkContext.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 安卓系统 N 以上
                String hostName = context.getApplicationInfo().packageName;
                // Must match the provider authority declared in the manifest; for package
                // com.example.game and a configured authority of "sdk", this gives
                // "com.example.game.sdk.FileProvider".
                String authority = hostName + "." + SdkContext.getOptions().authority + ".FileProvider";
                Logger.logErrorAlways("Target apk path: %s, hostName: %s, authority: %s",
                        filePath, hostName, authority);

                // getUriForFile throws when the file is outside the provider's configured paths;
                // the catch below then returns false.
                Uri contentUri = FileProvider.getUriForFile(context, authority, apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                Logger.logErrorAlways("Target apk path: %s, apk exists? %s",
                        filePath, apkFile.exists());

                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logErrorMessage("Install apk failed: %s, app package: %s, app targetSdkVersion: %s, system version: %s",
                    e.getMessage(), filePath, context.getApplicationInfo().targetSdkVersion,
                    Build.VERSION.SDK_INT);
            return false;
        }

        return true;
    }

    /**
     * For example, an installed versionCode of 120 against 100 gives true, and a package that is
     * not installed gives false.
     */
    public static boolean isVersionAtLeast(String packageName, int versionCode) {
        PackageInfo packageInfo = getPackageInfo(packageName);
        if (packageInfo == null)
            return false;
        return packageInfo.versionCode >= versionCode;
    }

    public static boolean isPackageInstalled(String packageName) {
        return getPackageInfo(packageName) != null;
    }

    public static boolean launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        // A null launch intent means the package is missing or has no launcher activity.
        if (launchIntent == null)
            return false;

        try {
            // Launch without restricting the intent to the package
            launchIntent.setPackage(null);
            // A non-Activity context needs NEW_TASK, and RESET_TASK_IF_NEEDED resets an existing
            // task of that app when it is brought forward.
            if (!(context instanceof Activity))
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The activity is finished first if it is still alive, then the whole process is killed.
     */
    public static void exitApp(Activity activity) {
        if (ActivityUtils.isAlive(activity)) {
            activity.finish();
        }
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, after logging, when the package is not installed.
     */
    public static ApplicationInfo getPackageAppInfo(String packageName) {
        PackageManager packageManager = SdkContext.getAppContext().getPackageManager();
        try {
            return packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logErrorMessage("Package '%s' not found, %s", packageName, e.getMessage());
        }
        return null;
    }

    public static PackageInfo getAppPackageInfo() {
        return getPackageInfo(SdkContext.getAppContext().getPackageName());
    }

    public static PackageInfo getPackageInfo(String packageName) {
        PackageManager packageManager = SdkContext.getAppContext().getPackageManager();
        try {
            return packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logErrorMessage("Package '%s' not found, %s", packageName, e.getMessage());
        }
        return null;
    }

    public static PackageInfo getArchivePackageInfo(String archiveFilePath) {
        PackageManager pm = SdkContext.getAppContext().getPackageManager();
        // PackageManager returns null when the archive cannot be parsed.
        return pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
    }

    public static boolean isAppForeground() {
        int importance = getRunningImportance();
        // Foreground, visible and perceptible all count as foreground; the 0 that
        // getRunningImportance returns on failure matches none of them.
        return importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE ||
                importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE;
    }

    /**
     * Finds the process whose name equals the package name, so processes with a suffix such as
     * ":remote" are not matched; returns 0 when nothing matches or anything throws.
     */
    public static int getRunningImportance() {
        try {
            ActivityManager activityManager = (ActivityManager) SdkContext.getAppContext().
                    getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses == null || appProcesses.size() <= 0)
                    return 0;

                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.processName.equals(SdkContext.getAppContext().getPackageName())) {
                        return appProcess.importance;
                    }
                }
            }
        } catch (Throwable e) {
            // ignore
        }
        return 0;
    }
}
