/*
 * Called with the application on each start: it reads and bumps a start counter in the preferences
 * and sends events through BiStatistics, which may hold them until statistics start.
 */
package com.synono.sdk.openapi.union;

import android.app.Application;

import com.synono.sdk.openapi.base.open.config.SPConstants;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.utils.UUIDUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The default tracker: reports the install's activation once (counted in the preferences), then
 * each launch.
 */
public class AccessTrackerProxy {

    public void initTracker(Application application) {
        SPUtils sp = SPUtils.getInstance(application);
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", UUIDUtils.getUUID(application));
        long activeNum = sp.getLong(SPConstants.SP_ACTIVE_NUM, 0);
        // The counter goes up before sdk_launch is sent, so the first start stores 1 and later
        // ones store 2, 3 and so on.
        if (activeNum == 0) {
            BiStatistics.onEvent("sdk_active", params);
        }
        sp.putLong(SPConstants.SP_ACTIVE_NUM, activeNum + 1);
        // time is added after sdk_active was sent; BiStatistics copies the map, so that event
        // keeps only uuid. The stamp is divided by 1000, so 1234567 becomes 1234.
        params.put("time", TimeUtils.getTimeStamp() / 1000);
        BiStatistics.onEvent("sdk_launch", params);
    }
}
