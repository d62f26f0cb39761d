/*
 * Copies utdid, tid and userId from the given map, with an empty-string default, and passes them
 * to StatReporter.report. It then returns DeviceIdProvider's device id. The method is
 * synchronized, so concurrent callers report and read one at a time.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DeviceStat {

    public synchronized static String reportAndGetId(Context context, Map<String, String> params) {
        Map<String, String> reportParams = new HashMap<>();

        reportParams.put("utdid", MapUtils.getOrDefault(params, "utdid", ""));
        reportParams.put("tid", MapUtils.getOrDefault(params, "tid", ""));
        reportParams.put("userId", MapUtils.getOrDefault(params, "userId", ""));

        StatReporter.getInstance(context).report(0, reportParams, null);

        return DeviceIdProvider.getDeviceId(context);
    }
}
