/*
 * Handles every result the SDK reports, routed by request code. The init-success code 1000 starts
 * Bugly, begins login, closes the loading dialog and sends the privacy-policy and user-agreement
 * links to the game. Code 1001 schedules the init-failure dialog three seconds later. Codes 2000
 * and 3000 forward login and logout to the game, and 4000 stores the paid order in
 * SdkInitializer.payOrders. Other failures, cancels and unknown codes are only logged or ignored.
 * Each message to the game goes through onSendJavaScript("onBridgeRecv", json) with a "key" field.
 */
package com.synono.cqsrc.sdk;

import android.util.Log;

import com.google.gson.JsonObject;
import com.synono.cqsrc.AppActivity;
import com.synono.cqsrc.MajApplication;
import com.synono.cqsrc.bugly.BuglyHelper;
import com.synono.sdk.openapi.base.open.bean.PayInfo;
import com.synono.sdk.openapi.base.open.bean.UserData;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.listener.SDKGlobalListener;
import com.synono.sdk.openapi.base.open.model.AppInfo;

final class SdkGlobalCallback implements SDKGlobalListener {
        SdkGlobalCallback() {
        }

        @Override // com.synono.sdk.openapi.base.open.listener.SDKGlobalListener
        public void onResult(int reqCode, Object data, SDKGlobalListener.Error error) {
            switch (reqCode) {
                case 1000:
                    JsonObject resonObj = new JsonObject();
                    // Bugly starts only after the SDK has initialised, using the current
                    // AppActivity as context; if this code arrives again, BuglyHelper ignores the
                    // repeat call.
                    BuglyHelper.init(AppActivity.getInstance());

                    Log.d(SdkInitializer.tag, "JYSDK 初始化成功");
                    resonObj.addProperty("code", 1);
                    resonObj.addProperty("is_audit", 0);
                    MajApplication.getInstance().onLoginMgr();

                    // Closing the dialog also removes any pending initFailureRunnable, so a
                    // failure dialog scheduled by an earlier 1001 is cancelled once init succeeds.
                    SdkInitializer.closeLoadingDialog();

                    // 用户协议和隐私政策的 url
                    AppInfo appInfo = AppInfoHelper.getInstance().getAppInfo();
                    // When the SDK has no app info, neither link is sent, and the game receives
                    // nothing for these keys.
                    if (appInfo != null) {
                        JsonObject privacyPolicyObj = new JsonObject();
                        // Key 1502 carries the privacy policy URL.
                        privacyPolicyObj.addProperty("key", MajApplication.YINSI_URLLINK);
                        privacyPolicyObj.addProperty("value", appInfo.getPrivacyPolicyUrl());
                        MajApplication.getInstance().onSendJavaScript("onBridgeRecv", privacyPolicyObj.toString());

                        JsonObject userAgreementObj = new JsonObject();
                        userAgreementObj.addProperty("key", MajApplication.XIEYI_URLLINK);
                        userAgreementObj.addProperty("value", appInfo.getUserAgreementUrl());
                        MajApplication.getInstance().onSendJavaScript("onBridgeRecv", userAgreementObj.toString());
                    }
                    return;
                case 1001:
                    // Failure codes rely on a non-null error, because its fields are read
                    // directly.
                    Log.e(SdkInitializer.tag, String.format("JYSDK 初始化失败：code：%s | msg：%s", error.getErrorCode(), error.getErrorMsg()));
                    // The failure dialog later formats this value, which here is 1001.
                    SdkInitializer.initErrorCode = reqCode ;
                    // Removing the runnable before posting keeps at most one pending, so repeated
                    // 1001 results within three seconds restart the delay instead of stacking
                    // dialogs.
                    SdkInitializer.mainHandler.removeCallbacks(SdkInitializer.initFailureRunnable);
                    SdkInitializer.mainHandler.postDelayed(SdkInitializer.initFailureRunnable, 3000L);
                    return;
                case 2000:
                    // For code 2000, data is cast to UserData; the user id goes to the game
                    // together with platform LOGIN_PLAT.
                    UserData userData = (UserData) data;
                    Log.d(SdkInitializer.tag, String.format("登录成功, 登录返回数据：%s", userData.toString()));
                    JsonObject loginObj = new JsonObject();
                    loginObj.addProperty("key", MajApplication.LOGIN_JY) ;
                    loginObj.addProperty("value", userData.getUserId()) ;
                    loginObj.addProperty("platform", MajApplication.LOGIN_PLAT) ;
                    MajApplication.getInstance().onSendJavaScript("onBridgeRecv", loginObj.toString());
                    break ;
                case 2001:
                    Log.e(SdkInitializer.tag, String.format("登录失败：code：%s | msg：%s", error.getErrorCode(), error.getErrorMsg()));
                    return;
                case 2002:
                    Log.i(SdkInitializer.tag, "登录取消");
                    return ;
                case 3000:
                    Log.d(SdkInitializer.tag, "注销成功");
                    JsonObject logoffObj = new JsonObject();
                    logoffObj.addProperty("key", MajApplication.LOGIN_OUT) ;
                    MajApplication.getInstance().onSendJavaScript("onBridgeRecv", logoffObj.toString());
                    return;
                case 3001:
                    Log.e(SdkInitializer.tag, String.format("注销失败：code：%s | msg：%s", error.getErrorCode(), error.getErrorMsg()));
                    return;
                // Payment codes sit in a nested switch under default; codes that match neither
                // switch are ignored.
                default:
                    switch (reqCode) {
                        case 4000:
                            PayInfo payInfo = (PayInfo) data;
                            Log.d(SdkInitializer.tag, String.format("支付成功，支付信息：%s", payInfo.toString()));
                            String orderId = payInfo.getOrderId() ;
                            Log.d(SdkInitializer.tag, "支付成功 onResult: CODE_OF_PAY_SUCCESS") ;
                            // Paid orders are kept by order id, so a repeated id replaces the
                            // earlier entry. Nothing here sends the payment to the game.
                            SdkInitializer.payOrders.put(orderId, data) ;
                            return;
                        case 4001:
                            Log.e(SdkInitializer.tag, String.format("支付失败：code：%s | msg：%s", error.getErrorCode(), error.getErrorMsg()));
                            return;
                        case 4002:
                            Log.i(SdkInitializer.tag, "支付取消");
                            return ;
                        case 4003:
                            Log.i(SdkInitializer.tag, "支付弹窗消失");
                            return ;
                        default:
                            return;
                    }
            }
        }
    }
