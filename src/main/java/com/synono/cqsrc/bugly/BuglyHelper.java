/*
 * Starts Bugly once per process: the first init call registers the upgrade callbacks on Beta and
 * then initialises Bugly with the channel's app id from ChannelKeys; later calls return at once.
 */
package com.synono.cqsrc.bugly;

import android.content.Context;

import com.synono.cqsrc.channel.ChannelKeys;
import com.synono.cqsrc.log.DebugLog;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

public class BuglyHelper {

    /**
     * Set before any other work, so a later call returns early even if the first one threw partway
     * through.
     */
    private static boolean isInit;
    static String tag = "BuglyActivity";

    public static void init(Context context) {
        if (isInit) {
            return;
        }
        isInit = true;
        DebugLog.log(tag, "onCreate: Bugly isInit 初始化~~~~~~~~");
        registerUpgradeListeners();
        Bugly.init(context, ChannelKeys.getChannelKey(), false);
    }

    public static void registerUpgradeListeners() {
        DebugLog.log(tag, "loadUpgradeInfo");
        Beta.upgradeListener = new BuglyUpgradeCallback();
        Beta.upgradeStateListener = new BuglyUpgradeStateCallback();
    }
}
