/*
 * Turns a Bugly upgrade notice into a JSON object and passes it to SdkInitializer.startAppUpgrade,
 * which rebuilds it into the SDK's own upgrade request. The keys written here must match the keys
 * read there.
 */
package com.synono.cqsrc.bugly;

import com.google.gson.JsonObject;
import com.synono.cqsrc.log.DebugLog;
import com.synono.cqsrc.sdk.SdkInitializer;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;

final class BuglyUpgradeCallback implements UpgradeListener {

    @Override // com.tencent.bugly.beta.upgrade.UpgradeListener
    public void onUpgrade(int i, UpgradeInfo upgradeInfo, boolean z, boolean z2) {
        DebugLog.log(BuglyHelper.tag, "loadUpgradeInfo 需要升级");
        JsonObject upgradeInfoObj = new JsonObject();
        upgradeInfoObj.addProperty("title", upgradeInfo.title);
        upgradeInfoObj.addProperty("version", upgradeInfo.versionName);
        // Size is divided by 1024, e.g. 2097152 becomes 2048; startAppUpgrade reads it back as a
        // float.
        upgradeInfoObj.addProperty("fileSize", upgradeInfo.fileSize / 1024);
        upgradeInfoObj.addProperty("content", upgradeInfo.newFeature);
        // Any upgradeType other than 1 is sent as forced: type 1 gives false, and types 2 or 3
        // give true.
        upgradeInfoObj.addProperty("forced", upgradeInfo.upgradeType != 1);
        upgradeInfoObj.addProperty("md5", upgradeInfo.apkMd5);
        upgradeInfoObj.addProperty("time", upgradeInfo.publishTime / 1000);
        upgradeInfoObj.addProperty("downloadUrl", upgradeInfo.apkUrl);
        SdkInitializer.startAppUpgrade(upgradeInfoObj);
    }
}
