/*
 * Validates a channel login with the backend. loginVerify builds a map of uid, session, the
 * platform_type value from the channel config and any extra fields, then logs a copy with the
 * session masked. It signs the map with PlatformApiManager.assignLoginVerifyBaseParams and posts
 * it through PlatformApiManager.loginVerify. The observer's success, failure and finish callbacks
 * are logged and forwarded to the VerifyLoginListener when one is given.
 */
package com.synono.sdk.channel.library.helper;

import com.synono.sdk.channel.library.api.PlatformApiManager;
import com.synono.sdk.channel.library.listener.VerifyLoginListener;
import com.synono.sdk.openapi.base.open.helper.SDKChannelConfigHelper;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;

import java.util.HashMap;
import java.util.Map;

public class PlatformLoginHelper {
    /**
     * 平台类型参数key
     */
    private static final String PLATFORM_TYPE = "platform_type";

    /**
     * 向平台后台进行登录校验
     *
     * @param uid                  平台用户ID
     * @param session              平台accessToken
     * @param otherParamMap        需要传到平台后台的登录授权后的其他参数
     * @param verifyLoginListener 平台SDK登录授权回调监听
     */
    public static void loginVerify(String uid, String session, Map<String, String> otherParamMap, VerifyLoginListener verifyLoginListener) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", uid);
        paramsMap.put("session", session);

        //从平台SDK配置文件获取“platform_type”对应平台后台需要的平台类型参数
        String platform_type = SDKChannelConfigHelper.getInstance().getSDKChannelConfigValue(PLATFORM_TYPE);
        paramsMap.put(PLATFORM_TYPE, platform_type);

        //添加其他需要传递的参数
        if (otherParamMap != null && !otherParamMap.isEmpty()) {
            // The extras are added after uid, session and platform_type, so an extra with one of
            // those keys replaces them; the signing fields added later replace any extra with the
            // same key in turn.
            paramsMap.putAll(otherParamMap);
        }
        //日志中隐藏session
        Map<String, String> logMap = new HashMap<>(paramsMap);
        logMap.put("session", "***");
        PlatformLogHelper.d(String.format("登录校验数据：%s", logMap.toString()));
        PlatformApiManager.getInstance().loginVerify(PlatformApiManager.assignLoginVerifyBaseParams(paramsMap), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                PlatformLogHelper.d(String.format("登录校验成功：%s", data));
                if (verifyLoginListener != null){
                    verifyLoginListener.onVerifyLoginSuccess(data);
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                PlatformLogHelper.e(String.format("登录校验失败：code：%s | error：%s", code, throwable.getMessage()));
                if (verifyLoginListener != null){
                    // A null throwable gives the listener the fixed fallback message instead of a
                    // null one.
                    verifyLoginListener.onVerifyLoginFailure(code, throwable != null ? throwable.getMessage() : "校验失败");
                }
            }

            @Override
            public void onFinish() {
                PlatformLogHelper.d("登录校验结束");
                if (verifyLoginListener != null){
                    // The finish callback is forwarded separately, after success or failure has
                    // been reported.
                    verifyLoginListener.onVerifyLoginFinish();
                }
            }
        });
    }

}
