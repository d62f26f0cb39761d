/*
 * Shows at most one auto-login dialog at a time. The work runs on the activity's UI thread, and a
 * static field holds the open dialog. A request made while that field is set is ignored, and
 * dismissing the dialog clears the field so a later request can show a new one.
 */
package com.synono.sdk.channel.library.helper;

import android.app.Activity;

import com.synono.sdk.channel.library.ui.dialog.AutoLoginViewDialog;

public class AutoLoginViewHelper {
    private static AutoLoginViewDialog autoLoginViewDialog;
    /**
     * 显示自动登录弹窗
     */
    public static void showAutoLoginDialog(Activity mActivity, String welcomeTipContent, AutoLoginViewDialog.AutoLoginListener autoLoginListener) {
        if (mActivity != null){
            mActivity.runOnUiThread(() -> {
                if (autoLoginViewDialog != null){
                    return;
                }
                autoLoginViewDialog = new AutoLoginViewDialog(mActivity);
                autoLoginViewDialog.setWelcomeTipContent(welcomeTipContent);
                autoLoginViewDialog.setAutoLoginListener(autoLoginListener);
                autoLoginViewDialog.setOnDismissListener(dialog -> autoLoginViewDialog = null);
                autoLoginViewDialog.show();
            });
        }
    }
}
