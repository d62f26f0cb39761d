package com.synono.sdk.channel.library.helper;

import android.app.Activity;

import com.synono.sdk.channel.library.ui.dialog.LoadingViewDialog;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

public class LoadingViewHelper {
    private static LoadingViewDialog loadingViewDialog;

    /**
     * 显示加载弹窗
     * @param activity 对应activity
     */
    public static void showLoadingViewDialog(Activity activity){
        if (activity != null){
            activity.runOnUiThread(() -> {
                // Closing first posts another UI task, and that task runs after this one, so it
                // can dismiss the dialog created just below.
                closeLoadingViewDialog(activity);
                loadingViewDialog = new LoadingViewDialog(activity);
                loadingViewDialog.setContentTip(ResourcesUtils.getStringFromResources(activity,"jychannel_library_sdk_loading"));
                // Resets the field on any dismissal so a later close does not act on a dismissed
                // dialog.
                loadingViewDialog.setOnDismissListener(dialog -> loadingViewDialog = null);
                loadingViewDialog.show();
            });
        }
    }

    /**
     * 关闭加载弹窗
     * @param activity 对应activity
     */
    public static void closeLoadingViewDialog(Activity activity){
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (loadingViewDialog != null){
                    loadingViewDialog.dismiss();
                    loadingViewDialog = null;
                }
            });
        }
    }

}
