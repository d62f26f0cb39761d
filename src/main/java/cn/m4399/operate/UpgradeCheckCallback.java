/*
 * Handles the upgrade check made during init. Code 200 with a successful model shows the upgrade
 * dialog, and init resumes at the maintenance notice when it closes. Code 200 with an unsuccessful
 * model, or code 10501, resumes at once.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.upgrade.UpgradeManager;
import cn.m4399.operate.upgrade.UpgradeModel;

/**
 * The callback of upgrade check for init.
 */
public class UpgradeCheckCallback implements PayCallback<UpgradeModel> {
    public final OperateInitializer initializer;
    public final Activity activity;
    public final ConfigResponse.OperateConfig config;

    public UpgradeCheckCallback(OperateInitializer initializer, Activity activity, ConfigResponse.OperateConfig config) {
        this.initializer = initializer;
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void onResult(Result<UpgradeModel> result) {
        switch (result.getCode()) {
            case 200:
                if (result.getData().isSuccess()) {
                    UpgradeManager.showDialog(result.getData(), new UpgradeDismissListener(this));
                } else {
                    OperateInitializer.runNoticeCheck(initializer, activity, config);
                }
                break;
            case 10501:
                OperateInitializer.runNoticeCheck(initializer, activity, config);
                break;
            // Any other code only writes a debug line; runNoticeCheck is not called on this path.
            default:
                Logger.printDebug("Quick check upgrade failed: %s", result.getMessage());
                break;
        }
    }
}
