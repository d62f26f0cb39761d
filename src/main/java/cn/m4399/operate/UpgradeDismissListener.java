/*
 * Resumes init after the upgrade dialog closes. It calls runNoticeCheck with the initializer,
 * activity and config kept in the UpgradeCheckCallback that created it.
 */
package cn.m4399.operate;

import android.content.DialogInterface;

public class UpgradeDismissListener implements DialogInterface.OnDismissListener {
    public final UpgradeCheckCallback callback;

    public UpgradeDismissListener(UpgradeCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        OperateInitializer.runNoticeCheck(callback.initializer,
                callback.activity,
                callback.config);
    }
}
