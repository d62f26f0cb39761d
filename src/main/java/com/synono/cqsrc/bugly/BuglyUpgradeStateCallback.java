/*
 * Receives Bugly's upgrade state changes (download finished, failure, no new version, success and
 * in progress) and only writes each one to the debug log under BuglyHelper's tag. Nothing appears
 * unless DebugLog.enabled is true. The boolean passed to each method is ignored, and none of these
 * states sends anything to startAppUpgrade or the game side.
 */
package com.synono.cqsrc.bugly;

import com.synono.cqsrc.log.DebugLog;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

final class BuglyUpgradeStateCallback implements UpgradeStateListener {

    @Override // com.tencent.bugly.beta.upgrade.UpgradeStateListener
    public void onDownloadCompleted(boolean z) {
        DebugLog.log(BuglyHelper.tag, "onDownloadCompleted: app upgrade upgradeStateListener => download apk file success");
    }

    @Override // com.tencent.bugly.beta.upgrade.UpgradeStateListener
    public void onUpgradeFailed(boolean z) {
        DebugLog.log(BuglyHelper.tag, "onUpgradeFailed: app upgrade upgradeStateListener => upgrade fail");
    }

    @Override // com.tencent.bugly.beta.upgrade.UpgradeStateListener
    public void onUpgradeNoVersion(boolean z) {
        DebugLog.log(BuglyHelper.tag, "onUpgradeNoVersion: app upgrade upgradeStateListener => upgrade has no new version");
    }

    @Override // com.tencent.bugly.beta.upgrade.UpgradeStateListener
    public void onUpgradeSuccess(boolean z) {
        DebugLog.log(BuglyHelper.tag, "onUpgradeSuccess: app upgrade upgradeStateListener => upgrade success");
    }

    @Override // com.tencent.bugly.beta.upgrade.UpgradeStateListener
    public void onUpgrading(boolean z) {
        DebugLog.log(BuglyHelper.tag, "onUpgrading: app upgrade upgradeStateListener => upgrading");
    }
}
