/*
 * Sends the channel backend's three calls (login validation, pre-order creation and purchase
 * verification) as HTTP POSTs through the inherited createHttpPostObservable. It also supplies
 * static helpers that stamp a request map with the game pid, a timestamp and an MD5 sign. Callers
 * build a map, pass it through the matching assign...BaseParams helper, then hand the result to
 * the instance method with an observer that receives the response as a map. The single instance is
 * created lazily with double-checked locking. Each helper writes into the map it was given and
 * returns that same map, and returns null untouched when given null.
 */
package com.synono.sdk.channel.library.api;

import android.content.Context;

import com.synono.sdk.openapi.base.open.helper.GameInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.http.api.BaseApiManager;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.utils.AppUtils;
import com.synono.sdk.openapi.base.open.utils.MD5Utils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.utils.UUIDUtils;

import java.util.Map;

/**
 * 渠道api接口管理类
 */
public class PlatformApiManager extends BaseApiManager {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that reads a
     * non-null reference also sees a fully constructed object.
     */
    private static volatile PlatformApiManager manager;

    public static PlatformApiManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (manager == null) {
            synchronized (PlatformApiManager.class) {
                if (manager == null) {
                    manager = new PlatformApiManager();
                }
            }
        }
        return manager;
    }

    private final String PLATFORM_LOGIN_VERIFY_DEV_URL = "https://dev-sdk-account.vendor.example/api/v2/third_platform_login/validate";
    private final String PLATFORM_PAY_CREATE_ORDER_DEV_URL = "https://dev-common-currency-api.game.vendor.example/api/v1/purchase/pre_orders";
    private final String VERIFY_PAY_DEV_URL = "https://dev-common-currency-api.game.vendor.example/api/v1/purchase/verify";

    /**
     * 登录校验
     *
     * @param paramsMap    参数
     * @param httpObserver 回调
     */
    public void loginVerify(Map<String, String> paramsMap, HttpResultObserver<Map<String, String>> httpObserver) {

        final String PLATFORM_LOGIN_VERIFY_URL = "https://sdk-account.vendor.example/api/v2/third_platform_login/validate";
        // The map is posted exactly as given, so it must already carry the fields added by
        // assignLoginVerifyBaseParams.
        createHttpPostObservable(PLATFORM_LOGIN_VERIFY_URL, paramsMap, null, httpObserver);
    }

    /**
     * 创建订单
     *
     * @param paramsMap    参数
     * @param httpObserver 回调
     */
    public void createPayOrder(Map<String, String> paramsMap, HttpResultObserver<Map<String, String>> httpObserver) {

        final String PLATFORM_PAY_CREATE_ORDER_URL = "https://common-currency-api.game.vendor.example/api/v1/purchase/pre_orders";
        // Expects a map already passed through assignCreateOrderBaseParams.
        createHttpPostObservable(PLATFORM_PAY_CREATE_ORDER_URL, paramsMap, null, httpObserver);
    }

    /**
     * 验证支付结果
     *
     * @param paramsMap    参数
     * @param httpObserver 回调
     */
    public void verifyPay(Map<String, String> paramsMap, HttpResultObserver<Map<String, String>> httpObserver) {

        final String VERIFY_PAY_URL = "https://common-currency-api.game.vendor.example/api/v1/purchase/verify";
        // Expects a map already passed through assignVerifyPayBaseParams.
        createHttpPostObservable(VERIFY_PAY_URL, paramsMap, null, httpObserver);
    }


    /**
     * 添加登录校验基础参数
     *
     * @param paramsMap 参数
     * @return Map<String, String>
     */
    public static Map<String, String> assignLoginVerifyBaseParams(Map<String, String> paramsMap) {
        if (paramsMap != null) {
            final String key = "YOUR_SIGN_KEY";//固定key
            String pId = SDKConfigHelper.getInstance().getSDKConfigValue("pid");//游戏id
            Context context = AppUtils.getContext();
            String uuid = UUIDUtils.getUUID(context);
            // This single read of t feeds both the digest and the "t" field, so the two always
            // agree.
            long t = TimeUtils.getTimeStamp();
            // The digest input is pid, uuid, key and t joined in that order with no separators, so
            // changing the order or any piece changes the sign; for pid "10", uuid "ab" and t 123
            // the input is "10ab", then the key, then "123".
            String sign = MD5Utils.getMD5Str(pId + uuid + key + t);
            // These puts overwrite any same-named entries the caller already placed in the map.
            paramsMap.put("pid", pId);
            paramsMap.put("uuid", uuid);
            paramsMap.put("t", String.valueOf(t));
            paramsMap.put("sign", sign);
        }
        return paramsMap;
    }


    /**
     * 添加创建订单基础参数
     *
     * @param paramsMap 参数
     * @return Map<String, String>
     */
    public static Map<String, String> assignCreateOrderBaseParams(Map<String, String> paramsMap) {
        if (paramsMap != null) {
            final String key = "YOUR_PURCHASE_SIGN_KEY";//固定key
            String pId = SDKConfigHelper.getInstance().getSDKConfigValue("pid");//游戏id
            String user_id = GameInfoHelper.getInstance().getGameInfo().getUser_id();
            long t = TimeUtils.getTimeStamp();
            // The digest order here is pid, key, time, user_id; user_id is read from game info for
            // the digest only and is not added to the map, and a null user_id is joined as the
            // text "null".
            String sign = MD5Utils.getMD5Str(pId + key + t + user_id);
            paramsMap.put("pid", pId);
            // This request uses the key "time" for the timestamp, not the "t" used by login
            // verification.
            paramsMap.put("time", String.valueOf(t));
            paramsMap.put("sign", sign);
        }
        return paramsMap;
    }

    /**
     * 添加验证支付参数
     *
     * @param paramsMap 参数
     * @return Map<String, String>
     */
    public static Map<String, String> assignVerifyPayBaseParams(Map<String, String> paramsMap) {
        if (paramsMap != null) {
            final String key = "YOUR_SIGN_KEY";//固定key
            String pId = SDKConfigHelper.getInstance().getSDKConfigValue("pid");//游戏id
            long t = TimeUtils.getTimeStamp();
            // Only pid, key and time are signed here, with no device or user id.
            String sign = MD5Utils.getMD5Str(pId + key + t);
            paramsMap.put("pid", pId);
            paramsMap.put("time", String.valueOf(t));
            paramsMap.put("sign", sign);
        }
        return paramsMap;
    }
}
