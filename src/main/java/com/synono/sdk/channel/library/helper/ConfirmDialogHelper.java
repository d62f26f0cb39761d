/*
 * Shows and closes a single confirm dialog built from the caller's title, message, button labels
 * and click handlers, keeping the open instance in a static field. Showing runs on the activity's
 * UI thread and does nothing while a dialog is already held, so a second call never replaces the
 * first. isShowing reports whether the field is set, and closing dismisses and clears it through
 * Run.onUiAsync.
 */
package com.synono.sdk.channel.library.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;

public class ConfirmDialogHelper {

    private static ConfirmDialog mConfirmDialog;

    /**
     * 显示自定义弹窗
     *
     * @param activity      对应activity
     * @param title         标题
     * @param msg           消息内容
     * @param cancelText    取消按钮文字
     * @param confirmText   确定按钮文字
     * @param gravity       布局对齐方式
     * @param cancelClick   取消按钮回调
     * @param confirmClick  确定按钮回调
     */
    public static void showConfirmDialog(Activity activity, String title, String msg, String cancelText, String confirmText, int gravity, View.OnClickListener cancelClick, View.OnClickListener confirmClick){
        if (activity != null){
            activity.runOnUiThread(() -> {
                if (mConfirmDialog != null){
                    return;
                }
                ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
                mConfirmDialog = builder.setTitle(title)
                        .setMsg(msg)
                        .setMsgGravity(gravity <= 0 ? Gravity.CENTER : gravity)
                        .setCancelText(cancelText)
                        .setConfirmText(confirmText)
                        .setCancelButtonVisible(!TextUtils.isEmpty(cancelText) ? View.VISIBLE : View.GONE)
                        .setConfirmButtonVisible(TextUtils.isEmpty(confirmText) ? View.GONE : View.VISIBLE)
                        .setCancelClick(v -> {
                            if (cancelClick != null) {
                                cancelClick.onClick(v);
                            }
                        })
                        .setConfirmClick(v -> {
                            if (confirmClick != null) {
                                confirmClick.onClick(v);
                            }
                        })
                        .build();
                // Clearing the field on dismiss lets the next showConfirmDialog build a new
                // dialog; without it the guard at the top would block every later call.
                mConfirmDialog.setOnDismissListener(dialog -> mConfirmDialog = null);
                mConfirmDialog.show();

            });
        }
    }

    /**
     * 弹窗是否正在显示
     * @return 是否正在显示
     */
    public static boolean isShowing(){
        // True from the moment the dialog is built until dismissal clears the field; because
        // showing is posted with runOnUiThread, this can still be false right after
        // showConfirmDialog returns when it was called off the UI thread.
        return mConfirmDialog != null;
    }

    /**
     * 关闭自定义弹窗
     */
    public static void closeConfirmDialog(){
        Run.onUiAsync(() -> {

            if (mConfirmDialog != null){
                mConfirmDialog.dismiss();
                mConfirmDialog = null;
            }
        });
    }
}
