/*
 * Builds a fresh map of app and device fields on each call, from the base context, shared
 * preferences, UUIDUtils and the channel. It also sends pay outcomes as the "sdk_pay_log" BI
 * event. Nothing is cached, so a value saved to preferences later shows up on the next call.
 */
package com.synono.sdk.openapi.base.open.helper;

import android.content.Context;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.config.SPConstants;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.UUIDUtils;
import com.synono.sdk.openapi.union.BiStatistics;

import java.util.HashMap;
import java.util.Map;

/**
 * The app and device fields the BI statistics and the partner server's orders carry, and the pay log.
 */
public class BISysHelper {
    private static final BISysHelper instance = new BISysHelper();

    public static BISysHelper getInstance() {
        return instance;
    }

    public Map<String, Object> getBIAppInfo() {
        Context context = JYSDK.getInstance().getApplicationBaseContext();
        SPUtils sp = SPUtils.getInstance(context);
        Map<String, Object> info = new HashMap<>();
        info.put("uuid", UUIDUtils.getUUID(context));
        // Stored as a string; when no activation time has been saved, the default 0 becomes "0".
        info.put("create_time", String.valueOf(sp.getLong(SPConstants.SP_ACTIVE_TIME, 0)));
        info.put("package_name", context.getPackageName());
        info.put("channel_code", JYSDK.getInstance().getChannel(context));
        info.put("system", "android");
        // The four adx_ fields come from preferences and are "" until something stores them.
        info.put("adx_aid", sp.getString(SPConstants.SP_AD_TRACKER_AID, ""));
        info.put("adx_cid", sp.getString(SPConstants.SP_AD_TRACKER_CID, ""));
        info.put("adx_ad_pos", sp.getString(SPConstants.SP_AD_TRACKER_ADPOS, ""));
        info.put("adx_campaign_id", sp.getString(SPConstants.SP_AD_TRACKER_CAMPAIGNID, ""));
        return info;
    }

    public void sendPayLog(int payType, String orderId, String productName, double price, int num, int payStatus, String error) {
        Map<String, Object> params = new HashMap<>();
        // Values keep their Java types (int, double, String) in the map and reach BiStatistics
        // unconverted; a null orderId or error is stored as null.
        params.put("pay_type", payType);
        params.put("order_id", orderId);
        params.put("product_name", productName);
        params.put("price", price);
        params.put("num", num);
        params.put("pay_status", payStatus);
        params.put("error", error);
        BiStatistics.onEvent("sdk_pay_log", params);
    }
}
