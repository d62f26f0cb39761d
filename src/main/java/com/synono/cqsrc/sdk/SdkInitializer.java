/*
 * Drives JYSDK start-up and app upgrades from static state. initSdk records the activity,
 * registers the global callback and posts SdkInitTask. The callback then either closes the loading
 * dialog or schedules initFailureRunnable on the main handler, which offers exit or retry. Both
 * dialogs live in static fields and are touched only on the UI thread. startAppUpgrade turns the
 * Bugly callback's JSON into an SDK upgrade request.
 */
package com.synono.cqsrc.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;
import com.synono.cqsrc.AppActivity;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.UpgradeInfo;
import com.synono.sdk.openapi.base.open.listener.SDKGlobalListener;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;
import com.jygame.dlhj.m4399.R;

import java.util.HashMap;
import java.util.Map;

public class SdkInitializer {

    static String tag = "JingYSdkInit";
    /**
     * Set by initSdk; each dialog helper does nothing while this is null.
     */
    static AppActivity activity;
    private static LoadingDialog loadingDialog;
    private static ConfirmDialog confirmDialog;
    static int initErrorCode;
    /**
     * Main-looper handler used for the delayed failure runnable, so that closeLoadingDialog can
     * cancel it.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper()) ;
    /**
     * Raw map from order id to payment data, filled by SdkGlobalCallback on each successful
     * payment.
     */
    public static Map payOrders = new HashMap<String, Object>() ;

    // SDK 初始化失败
    static Runnable initFailureRunnable = () -> {
        if (activity != null) {
            Log.d(SdkInitializer.tag, "mSDKInitFailureRunnable: ");
            activity.runOnUiThread(() -> {
                SdkInitializer.closeLoadingDialog();
                // The left button finishes the activity and kills the process. The right button
                // calls initSdk again, which shows a fresh loading dialog and retries.
                SdkInitializer.initSDKFailureMsgBox(activity.getResources().getString(R.string.tip), String.format(activity.getResources().getString(R.string.init_failure), String.valueOf(initErrorCode)), activity.getResources().getString(R.string.exit_game), activity.getResources().getString(R.string.reconnection), view -> {
                    activity.finish();
                    Process.killProcess(Process.myPid());
                }, view -> SdkInitializer.initSdk());
            });
        }
    };

    public static SDKGlobalListener globalListener = new SdkGlobalCallback();

    /**
     * 根据传入的更新信息, 调用 JYSDK 进行应用升级
     *
     * @param upgradeInfoObj 更新信息
     */
    public static void startAppUpgrade(JsonObject upgradeInfoObj) {
        // Missing keys keep these defaults, so a partial object still builds a request: with no
        // "forced" the upgrade is not forced, and with no "time" the publish time is 0.
        String title = "";
        String version = "";
        float fileSize = 0;
        String content = "";
        boolean forced = false;
        String md5 = "";
        String downloadUrl = "";
        long time = 0L;

        if (upgradeInfoObj.has("title")) {
            title = upgradeInfoObj.get("title").getAsString();
        }

        if (upgradeInfoObj.has("version")) {
            version = upgradeInfoObj.get("version").getAsString();
        }

        if (upgradeInfoObj.has("fileSize")) {
            fileSize = upgradeInfoObj.get("fileSize").getAsFloat();
        }

        if (upgradeInfoObj.has("content")) {
            content = upgradeInfoObj.get("content").getAsString();
        }

        if (upgradeInfoObj.has("forced")) {
            forced = upgradeInfoObj.get("forced").getAsBoolean();
        }

        if (upgradeInfoObj.has("md5")) {
            md5 = upgradeInfoObj.get("md5").getAsString();
        }

        if (upgradeInfoObj.has("downloadUrl")) {
            downloadUrl = upgradeInfoObj.get("downloadUrl").getAsString();
        }
        if (upgradeInfoObj.has("time")) {
            time = upgradeInfoObj.get("time").getAsLong();
        }
        Log.d(tag, "loadUpgradeInfo: time" + time);
        // Auto-install and the notification are always switched on, with the launcher icon,
        // whatever the incoming JSON says.
        UpgradeInfo upgradeInfo = UpgradeInfo.Builder.create()
                .setTitle(title)
                .setVersionName(version)
                .setFileSize(fileSize)
                .setPublishTime(time)
                .setUpgradeContent(content)
                .setForcedUpgrade(forced)
                .setApkFileMD5(md5)
                .setDownloadURL(downloadUrl)
                .setAutoInstallApk(true)
                .setIconId(R.mipmap.ic_launcher)
                .setShowNotification(true)
                .build();
        // Uses AppActivity.getInstance() directly rather than the stored activity, so this path
        // does not depend on initSdk having run.
        JYSDK.getInstance().appUpgrade(AppActivity.getInstance(), upgradeInfo);
    }

    private static void initSDKFailureMsgBox(String title, String msg, String leftTxt, String rightTxt,
                                             View.OnClickListener leftListener, View.OnClickListener rightListener) {
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // Only one confirm dialog shows at a time: a second failure while one is showing
                // is dropped. The dismiss listener clears the field so the next failure can show a
                // dialog again.
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    return;
                }
                confirmDialog = new ConfirmDialog.Builder(activity).setTitle(title).setMsg(msg).setCancelText(leftTxt).setConfirmText(rightTxt).setCancelClick(leftListener).setConfirmClick(rightListener).build();
                confirmDialog.setOnDismissListener(dialog -> confirmDialog = null);
                confirmDialog.show();
            });
        }
    }

    static void showLoadingDialog(String msg) {
        if (activity != null) {
            Log.d(tag, "showLoadingDialog: ");
            activity.runOnUiThread(() -> {
                // A dialog that is already showing keeps its old text, and the new message is
                // ignored.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    return;
                }
                Log.d(tag, "showLoadingDialog: start");
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.setLoadingText(msg);
                loadingDialog.show();
            });
        }
    }

    public static void initSdk() {
        // Read again on each call, so a retry from the failure dialog uses the current activity
        // instance.
        activity = AppActivity.getInstance();
        if (activity != null) {
            JYSDK.getInstance().initSDKGlobalListener(globalListener);
            activity.runOnUiThread(new SdkInitTask());
        }
    }

    static void closeLoadingDialog() {
        // This cancel sits outside the activity check, so it stops a pending failure dialog even
        // when no activity is set.
        mainHandler.removeCallbacks(SdkInitializer.initFailureRunnable);
        if (activity != null) {
            Log.d(tag, "closeLoadingDialog: ");
            activity.runOnUiThread(() -> {
                // Clearing the field lets the next showLoadingDialog create a new dialog instead
                // of returning early.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            });
        }
    }
}
