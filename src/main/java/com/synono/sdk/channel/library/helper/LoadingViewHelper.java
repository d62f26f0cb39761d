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
                // On the UI thread the close runs at once; the old dialog's dismiss listener is
                // delivered later.
                closeLoadingViewDialog(activity);
                loadingViewDialog = new LoadingViewDialog(activity);
                loadingViewDialog.setContentTip(ResourcesUtils.getStringFromResources(activity,"jychannel_library_sdk_loading"));
                // Resets the field when the current dialog is dismissed so a later close does not
                // act on a dismissed dialog.
                loadingViewDialog.setOnDismissListener(dialog -> {
                    if (loadingViewDialog == dialog) {
                        loadingViewDialog = null;
                    }
                });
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
