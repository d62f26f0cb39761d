/*
 * Receives JSON messages from the game's JavaScript, sends each to the JYSDK or GameReportHelper
 * according to an integer key, and sends some answers back as JavaScript calls. onRecvJavaScript
 * posts the raw string to AppActivity's UI thread, and BridgeMessageRunnable then calls
 * onBridgeMessage on the static instance. That method reads "key" and "value" and switches on the
 * key. Most handlers parse value with Gson as a second JSON object and copy the fields that are
 * present into SDK beans. Replies are {key, value} JSON passed to onSendJavaScript, which runs
 * them on the GL thread. Both statics must be set first: instance by onCreate here and
 * AppActivity's instance by its root onCreate.
 */
package com.synono.cqsrc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.GameReportHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.synono.cqsrc.log.DebugLog;
import com.synono.cqsrc.sdk.SdkInitializer;
import com.synono.sdk.openapi.JYApplication;
import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.bean.PayInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.bean.UserData;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.model.AppInfo;

public class MajApplication extends JYApplication {
    /**
     * Bridge keys shared with the JavaScript side. REPORT_PAY, UPDATE_CHECK, LOGIN_PLAT,
     * REPORT_DAY2 and REPORT_PAY_JL have empty cases in onBridgeMessage. LOGIN_PLAT is only sent
     * as the "platform" field of a login reply.
     */
    public static final int CHANNEL_TIP = 1504;
    public static final int COPY_CLIPBOARD = 1501;
    public static final int LOGIN_JY = 1000;
    public static final int LOGIN_OUT = 1004;
    public static final int LOGIN_PLAT = 2021;
    public static final int LOGIN_QQ = 1002;
    public static final int LOGIN_WX = 1001;
    public static final int LOGIN_YK = 1003;
    public static final int PAY_ALIPAY = 1202;
    public static final int PAY_JYPAY = 1203;
    public static final int PAY_WX = 1201;
    public static final int REPORT_CREATEROLE = 1411;
    public static final int REPORT_DAY2 = 1405;
    public static final int REPORT_LOGINED = 1409;
    public static final int REPORT_LV = 1404;
    public static final int REPORT_PAY = 1406;
    public static final int REPORT_PAY_JL = 1407;
    public static final int REPORT_PAY_SUCCESS = 1410;
    public static final int REPORT_REGISTER = 1408;
    public static final int REPORT_T2 = 1402;
    public static final int REPORT_T3 = 1403;
    public static final int REPORT_USER = 1401;
    private static final String TAG = "MajApplication";
    public static final int UPDATE_CHECK = 1301;
    public static final int VIDEO_REWARD = 1101;
    public static final int XIEYI_URLLINK = 1503;
    public static final int YINSI_URLLINK = 1502;

    private void clipBoard(String value) {
        Gson gson = new Gson();

        // Value must be a JSON object; it is handed to ClipboardCopyTask on the UI thread only
        // when it has a "value" field, and otherwise nothing happens.
        JsonObject jsonObject = gson.fromJson(value, JsonObject.class);
        if (jsonObject.has("value")) {
            String copyValue = jsonObject.get("value").getAsString();

            AppActivity.getInstance().runOnUiThread(new ClipboardCopyTask(this, copyValue));
        }
    }

    private static MajApplication instance;

    public static MajApplication getInstance() {
        return instance;
    }

    private void onJYPayMgr(String value) {
        Log.d(TAG, "支付");
        Gson gson = new Gson();
        String orderId = "";
        String productId = "";
        String productName = "";
        // The price defaults to 0.01, so a request that has no payMoney still starts a payment of
        // 0.01. Other missing fields default to empty strings.
        double productPrice = 0.01;
        String extra = "";
        String notify_url = "";


        JsonObject jsonObject = gson.fromJson(value, JsonObject.class);
        if (jsonObject.has("orderId")) {
            orderId = jsonObject.get("orderId").getAsString();
        }

        if (jsonObject.has("productId")) {
            productId = jsonObject.get("productId").getAsString();
        }

        if (jsonObject.has("productName")) {
            productName = jsonObject.get("productName").getAsString();
        }

        if (jsonObject.has("payMoney")) {
            productPrice = jsonObject.get("payMoney").getAsDouble();
        }
        if (jsonObject.has("extra")) {
            extra = jsonObject.get("extra").getAsString();
        }
        if (jsonObject.has("notifyurl")) {
            notify_url = jsonObject.get("notifyurl").getAsString();
        }
        PayOrderData payOrderData = new PayOrderData();
        // A payMoney of 0 or below is only logged, e.g. {"payMoney":0} starts no payment, while {}
        // pays 0.01.
        if (productPrice > 0) {
            payOrderData.setPrice(productPrice);
            Log.d(TAG, "支付 当前的订单参数: " + productId);
            payOrderData.setOrderId(orderId);
            payOrderData.setProductId(productId);
            payOrderData.setProductName(productName);
            payOrderData.setExtra(extra);
            payOrderData.setNotify_url(notify_url);
            Log.d(TAG, "支付回调: " + notify_url);
            JYSDK.getInstance().pay(AppActivity.getInstance(), payOrderData);
        } else {
            Log.d(TAG, "支付 当前传输金额错误: ");
        }
    }

    //接收cocos 发送消息
    public static void onRecvJavaScript(String value) {
        // No parsing happens on the caller's thread; the string is parsed later in onBridgeMessage
        // on the UI thread.
        AppActivity.getInstance().runOnUiThread(new BridgeMessageRunnable(value));
    }

    private void preLoadRewardVideo() {
        Log.d(TAG, "预加载激励视频广告!");
        // Uses the same placement id "main" that showRewardVideo shows; the listener only logs the
        // outcome.
        JYSDK.getInstance().preLoadRewardVideo(AppActivity.getInstance(), "main", new RewardVideoPreLoadListener(this));
    }

    /**
     * Only fields present in infoValue are set on the JYGameInfo. REPORT_LV sends a level log, and
     * any other key, which here is only REPORT_USER, sends an enter-game log.
     */
    private void sendGameInfo(int key, String infoValue) {
        Log.d(TAG, "sendGameInfo 数据: " + infoValue);
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(infoValue, JsonObject.class);

        JYGameInfo gameInfo = new JYGameInfo();

        if (jsonObject.has("userId")) {
            String user_id = jsonObject.get("userId").getAsString();
            gameInfo.setUser_id(user_id);
        }

        if (jsonObject.has("userName")) {
            String user_name = jsonObject.get("userName").getAsString();
            gameInfo.setUser_name(user_name);
        }

        if (jsonObject.has("userLv")) {
            int user_level = jsonObject.get("userLv").getAsInt();
            gameInfo.setUser_level(user_level);
        }

        if (jsonObject.has("userCreate")) {
            Long user_create_time = jsonObject.get("userCreate").getAsLong();
            Log.d(TAG, "sendGameInfo: " + user_create_time);
            gameInfo.setUser_create_time(user_create_time);
        }

        if (jsonObject.has("serverId")) {
            String server_id = jsonObject.get("serverId").getAsString();
            gameInfo.setServer_id(server_id);
        }

        if (jsonObject.has("serverName")) {
            String server_name = jsonObject.get("serverName").getAsString();
            gameInfo.setServer_name(server_name);
        }

        if (jsonObject.has("roleId")) {
            String role_id = jsonObject.get("roleId").getAsString();
            gameInfo.setRole_id(role_id);
        }

        if (jsonObject.has("roleName")) {
            String role_name = jsonObject.get("roleName").getAsString();
            gameInfo.setRole_name(role_name);
        }

        if (jsonObject.has("roleLv")) {
            int role_level = jsonObject.get("roleLv").getAsInt();
            gameInfo.setRole_level(role_level);
        }

        if (jsonObject.has("roleCreate")) {
            Long role_create_time = jsonObject.get("roleCreate").getAsLong();
            gameInfo.setRole_create_time(role_create_time);
        }

        if (jsonObject.has("roleVip")) {
            int vip_level = jsonObject.get("roleVip").getAsInt();
            gameInfo.setVip_level(vip_level);
        }

        Log.d(TAG, "sendGameInfo 数据上报成功");
        /**
         * 上报等级信息
         */
        if (key != REPORT_LV) {
            /**
             * 玩家进入游戏时上报
             */
            JYSDK.getInstance().sendEnterGameLog(gameInfo);
        } else {
            JYSDK.getInstance().sendLevelLog(gameInfo);
        }
    }

    private void showRewardVideo() {
        //激励视频广告
        Log.d(TAG, "激励视频广告");

        // RewardVideoCallback receives the outcome of this ad.
        JYSDK.getInstance().showRewardVideo(AppActivity.getInstance(), "main", new RewardVideoCallback(this));
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void initTTAdManager() {
        Log.d(TAG, "initTTAdManager");
    }

    /* 点击事件监听 */
    public void onBridgeMessage(String value) {

        Gson gson = new Gson();

        // Expects {"key": int, "value": string}. A missing key becomes 0 and does nothing. Value
        // is read as a string, so nested JSON arrives escaped, e.g.
        // {"key":1404,"value":"{\"userLv\":5}"} goes to sendGameInfo and then to sendLevelLog.
        // Gson returns null for null or empty input, so has() then throws, and malformed JSON
        // makes fromJson throw.
        JsonObject jsonObject = gson.fromJson(value, JsonObject.class);
        int key = 0;
        String strValue = "";

        if (jsonObject.has("key")) {
            key = jsonObject.get("key").getAsInt();
        }

        if (jsonObject.has("value")) {
            strValue = jsonObject.get("value").getAsString();
        }

        switch (key) {
            case 0:
                break;
            case VIDEO_REWARD:
                showRewardVideo();
                break;
            case REPORT_PAY:
                break;
            case UPDATE_CHECK:
                break;
            case LOGIN_JY:
            case LOGIN_QQ:
            case LOGIN_WX:
            case LOGIN_YK:
                onLoginMgr();
                break;
            case LOGIN_PLAT:
                break;
            case LOGIN_OUT:
                JYSDK.getInstance().logout(AppActivity.getInstance());
                break;
            case PAY_WX:
            case PAY_ALIPAY:
            case PAY_JYPAY:
                onJYPayMgr(strValue);
                break;
            case REPORT_USER:
                sendGameInfo(REPORT_USER, strValue);
                // Each REPORT_USER message also starts a reward-video preload.
                preLoadRewardVideo();
                break;
            case REPORT_T2:
                // T2 and T3 send fixed loading event names; their value is ignored.
                JYSDK.getInstance().sendLoadingLog("bi_loading_start");
                break;
            case REPORT_T3:
                JYSDK.getInstance().sendLoadingLog("bi_loading_end");
                break;
            case REPORT_LV:
                sendGameInfo(REPORT_LV, strValue);
                break;
            case REPORT_DAY2:
                break;
            case REPORT_PAY_JL:
                break;
            case REPORT_REGISTER:
                onReportRegister(strValue);
                break;
            case REPORT_LOGINED:
                sendGameLoginInfo(strValue);
                break;
            case REPORT_PAY_SUCCESS:
                onReportPaySuccess(strValue);
                break;
            case REPORT_CREATEROLE:
                sendCreateRoleLog(strValue);
                break;
            case COPY_CLIPBOARD:
                clipBoard(strValue);
                break;
            case YINSI_URLLINK:
                // Sends the privacy-policy URL back under the same key. If AppInfo is null, no
                // reply is sent at all. XIEYI_URLLINK below does the same with the user-agreement
                // URL.
                AppInfo appInfo = AppInfoHelper.getInstance().getAppInfo();
                if (appInfo != null) {
                    JsonObject privacyReply = new JsonObject();
                    privacyReply.addProperty("key", YINSI_URLLINK);
                    privacyReply.addProperty("value", appInfo.getPrivacyPolicyUrl());

                    MajApplication.getInstance().onSendJavaScript("onBridgeRecv", privacyReply.toString());
                    DebugLog.log(TAG, "YINSI_URLLINK");
                }
                break;
            case XIEYI_URLLINK:
                AppInfo appInfo2 = AppInfoHelper.getInstance().getAppInfo();
                if (appInfo2 != null) {
                    JsonObject agreementReply = new JsonObject();
                    agreementReply.addProperty("key", XIEYI_URLLINK);
                    agreementReply.addProperty("value", appInfo2.getUserAgreementUrl());

                    MajApplication.getInstance().onSendJavaScript("onBridgeRecv", agreementReply.toString());
                    DebugLog.log(TAG, "XIEYI_URLLINK");
                }
                break;
            case CHANNEL_TIP:
                //获得渠道号
                String channel = JYSDK.getInstance().getChannel(this);
                if (!TextUtils.isEmpty(channel)) {
                    String[] channelSplit = channel.split("_");
                    if (channelSplit != null && channelSplit.length > 0) {
                        String channelPrefix = channelSplit[0];
                        JsonObject channelReply = new JsonObject();
                        channelReply.addProperty("key", CHANNEL_TIP);
                        channelReply.addProperty("value", channelPrefix);
                        MajApplication.getInstance().onSendJavaScript("onBridgeRecv", channelReply.toString());
                        DebugLog.log(TAG, "CHANNEL_TIP" + channelPrefix);
                    }
                }
                break;
            default:
                break;

        }
    }


    @Override
    public  void onCreate() {
        Log.d(TAG, "onCreate");
        // The instance is set only after super.onCreate returns, so it is still null while the
        // SDK's application setup runs.
        super.onCreate();
        Log.d(TAG, "MajApplication mInstace onCreate");
        instance = this;

    }


    public void onLoginMgr() {
        // If the SDK is not initialised the request is dropped with no reply. If no user is logged
        // in, SDK login starts. If a user is logged in, the reply is sent at once as
        // {"key":1000,"value":userId,"platform":2021}, even for LOGIN_WX or LOGIN_QQ requests.
        if (!JYSDK.getInstance().isSDKInited()) {
            return;
        }
        if (!JYSDK.getInstance().isLogined()) {
            DebugLog.log(TAG, "此时调用了登录！");
            JYSDK.getInstance().login(AppActivity.getInstance());
        } else {
            UserData userData = UserHelper.getInstance().getCurrentUserData();
            if (userData != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("key", LOGIN_JY);
                jsonObject.addProperty("value", userData.getUserId());
                jsonObject.addProperty("platform", LOGIN_PLAT);
                MajApplication.getInstance().onSendJavaScript("onBridgeRecv", jsonObject.toString());
            } else {
                //调用一下登出方法，确保登出状态
                JYSDK.getInstance().logout(AppActivity.getInstance());
            }

        }

    }

    public void onSendJavaScript(String cmd, String keyvalue) {
        // 转义后放入单引号字符串中
        String escapedValue = keyvalue == null ? null : keyvalue.replace("\\", "\\\\").replace("'", "\\'");
        final String str = "cc.jsbcb." + cmd + "('" + escapedValue + "')";
        // Posted to the GL thread, where Cocos2d-x runs its script engine, rather than the UI
        // thread.
        AppActivity.getInstance().runOnGLThread(new JsEvalRunnable(this, str));
    }

    public void onReportPaySuccess(String value) {
        Log.d(TAG, "onReportPaySuccess: ");

        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(value, JsonObject.class);
        if (jsonObject.has("orderId")) {
            String orderId = jsonObject.get("orderId").getAsString();
            // The orderId is looked up in SdkInitializer.payOrders. Without an orderId field,
            // nothing is reported at all.
            PayInfo payInfo = (PayInfo) SdkInitializer.payOrders.get(orderId);
            if (payInfo != null) {
                String orderIdnew = payInfo.getOrderId();
                // The cast truncates, e.g. a price of 6.99 is reported as 6.
                int productPrice = (int) payInfo.getPrice();
                String productName = payInfo.getProductName();
                // Only PAYTYPE_OF_WX maps to "wechat"; every other pay type is reported as
                // "alipay".
                String payType = payInfo.getPayType() == PayInfo.PAYTYPE_OF_WX ? "wechat" : "alipay";
                Log.d(TAG, "onReportPaySuccess: payId " + orderIdnew +
                        " payType " + payType);
                GameReportHelper.onEventPurchase(productName, productName, orderIdnew, 1, payType, "￥", true, productPrice);
            } else {
                // An unknown order is still reported as a purchase, with placeholder names, type
                // "error" and amount 0.
                GameReportHelper.onEventPurchase("未知", "未知", "未知", 1, "error", "￥", true, 0);
                Log.d(TAG, "没有获取到支付参数!");
            }
        }
    }

    public void onReportRegister(String value) {
        Log.d(TAG, "onReportRegister: value");

        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(value, JsonObject.class);

        // Without a "channel" field no register event is sent.
        if (jsonObject.has("channel")) {
            String channel = jsonObject.get("channel").getAsString();
            Log.d(TAG, "onReportRegister: success");
            GameReportHelper.onEventRegister(channel, true);

        }

    }

    public void sendGameLoginInfo(String value) {
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(value, JsonObject.class);
        JYGameInfo gameLoginInfo = new JYGameInfo();
        // Only uid and createtime come from the message; absent values become "" and 0, and every
        // other field is fixed to empty or zero.
        if (jsonObject.has("uid")) {
            String uid = jsonObject.get("uid").getAsString();
            Log.d(TAG, "sendGameInfo uid" + uid);
            gameLoginInfo.setUser_id(uid);
        } else {
            gameLoginInfo.setUser_id("");
        }
        if (jsonObject.has("createtime")) {
            Long createtime = jsonObject.get("createtime").getAsLong();
            gameLoginInfo.setUser_create_time(createtime);
        } else {
            gameLoginInfo.setUser_create_time(0L);
        }
        gameLoginInfo.setUser_name("");
        gameLoginInfo.setUser_level(0);
        gameLoginInfo.setServer_id("");
        gameLoginInfo.setUser_name("");
        gameLoginInfo.setRole_id("");
        gameLoginInfo.setRole_name("");
        gameLoginInfo.setRole_level(0);
        gameLoginInfo.setRole_create_time(0L);
        gameLoginInfo.setVip_level(0);
        JYSDK.getInstance().sendGameLoginLog(gameLoginInfo);
    }

    public void sendCreateRoleLog(String info) {
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(info, JsonObject.class);
        //上报数据
        JYGameInfo gameInfo = new JYGameInfo();
        String account = "";
        String roleId = "";
        String roleName = "";
        // Role level defaults to 1, unlike the zero defaults elsewhere. The keys here are
        // lower-case ("roleid", "rolelv") while sendGameInfo reads camelCase ("roleId", "roleLv").
        int roleLevel = 1;
        Long roleCreateDate = 0L;
        String serverId = "";
        String serverName = "";
        long userCreateDate = 0L;

        if (jsonObject.has("account")) {
            account = jsonObject.get("account").getAsString();
        }
        if (jsonObject.has("roleid")) {
            roleId = jsonObject.get("roleid").getAsString();
        }
        if (jsonObject.has("rolename")) {
            roleName = jsonObject.get("rolename").getAsString();
        }
        if (jsonObject.has("rolelv")) {
            roleLevel = jsonObject.get("rolelv").getAsInt();
        }
        if (jsonObject.has("createdate")) {
            roleCreateDate = jsonObject.get("createdate").getAsLong();
        }
        if (jsonObject.has("serverid")) {
            serverId = jsonObject.get("serverid").getAsString();
        }
        if (jsonObject.has("servername")) {
            serverName = jsonObject.get("servername").getAsString();
        }
        if (jsonObject.has("usercreate")) {
            userCreateDate = jsonObject.get("usercreate").getAsLong();
        }
        gameInfo.setUser_id(account);
        gameInfo.setRole_id(roleId);
        gameInfo.setRole_name(roleName);
        gameInfo.setRole_level(roleLevel);
        gameInfo.setServer_id(serverId);
        gameInfo.setServer_name(serverName);
        gameInfo.setRole_create_time(roleCreateDate);
        gameInfo.setUser_create_time(userCreateDate);
        Log.d(TAG, "sendCreateRoleLog: 成功！！！" + info);
        JYSDK.getInstance().sendCreateRoleLog(gameInfo);
    }

}
