/*
 * Creates a channel backend payment order from a PayOrderData and reports the outcome to both a
 * listener and the BI pay log. createPlatformPayOrder gathers device and attribution fields from
 * BISysHelper, role and account fields from GameInfoHelper, the user's age and the pay_type value
 * from the channel config. It signs that map with assignCreateOrderBaseParams and posts it, and a
 * non-empty order_no in the reply counts as success. Each outcome calls sendPayLog with status
 * 2001 or 2002, which re-reads pay_type and forwards the order to BISysHelper.sendPayLog.
 * convertPrice scales a price by an integer rate and truncates.
 */
package com.synono.sdk.channel.library.helper;

import android.text.TextUtils;

import com.synono.sdk.channel.library.api.PlatformApiManager;
import com.synono.sdk.channel.library.listener.PlatformCreatePayOrderListener;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.helper.BISysHelper;
import com.synono.sdk.openapi.base.open.helper.GameInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKChannelConfigHelper;
import com.synono.sdk.openapi.base.open.helper.UserHelper;
import com.synono.sdk.openapi.base.open.http.network.HttpResultObserver;
import com.synono.sdk.openapi.base.open.model.UserInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PlatformPayHelper {

    /**
     * 支付类型参数key
     */
    private static final String PAY_TYPE = "pay_type";

    /**
     * 创建平台后台的支付订单，根据返回的 order_no 判断是否创建订单成功
     *
     * @param payOrderData            支付订单数据
     * @param platformCreatePayOrderListener 创建支付订单回调
     */
    public static void createPlatformPayOrder(PayOrderData payOrderData, PlatformCreatePayOrderListener platformCreatePayOrderListener) {
        // The BI app info map is read before the null check below; its uuid and create_time values
        // are sent as uuid and uuid_create_time.
        Map<String, Object> mBIAppInfo = BISysHelper.getInstance().getBIAppInfo();
        String uuid = (String) mBIAppInfo.get("uuid");
        String uuid_create_time = (String) mBIAppInfo.get("create_time");

        // A null order ends here with failure code -1, and no request or pay log is sent.
        if (payOrderData == null) {
            PlatformLogHelper.e("支付实体不能为null，请检查！");
            if (platformCreatePayOrderListener != null) {
                platformCreatePayOrderListener.onCreatePayOrderFailure(-1, "支付实体不能为null");
            }
            return;
        }

        PlatformLogHelper.d("支付下单：" + payOrderData.toString());
        // payType stays 0 when the config value is missing or not a number, since the parse
        // exception is caught; "3" gives 3, while "abc" or null gives 0.
        int payType = 0;
        try {
            String payTypeStr = SDKChannelConfigHelper.getInstance().getSDKChannelConfigValue(PAY_TYPE);
            payType = Integer.parseInt(payTypeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JYGameInfo mJYGameInfo = GameInfoHelper.getInstance().getGameInfo();
        // These empty defaults mean that when getGameInfo returns null, each account and role
        // field is sent as an empty string.
        String user_id = "";
        String user_name = "";
        String user_level = "";
        String user_create_time = "";
        String server_id = "";
        String server_name = "";
        String role_id = "";
        String role_name = "";
        String role_level = "";
        String role_create_time = "";
        String vip_level = "";
        if (mJYGameInfo != null) {
            user_id = mJYGameInfo.getUser_id();
            user_name = mJYGameInfo.getUser_name();
            user_level = String.valueOf(mJYGameInfo.getUser_level());
            user_create_time = String.valueOf(mJYGameInfo.getUser_create_time());
            server_id = mJYGameInfo.getServer_id();
            server_name = mJYGameInfo.getServer_name();
            role_id = mJYGameInfo.getRole_id();
            role_name = mJYGameInfo.getRole_name();
            role_level = String.valueOf(mJYGameInfo.getRole_level());
            role_create_time = String.valueOf(mJYGameInfo.getRole_create_time());
            vip_level = String.valueOf(mJYGameInfo.getVip_level());
        }

        Map<String, String> mParams = new HashMap<>();
        mParams.put("uid", user_id);
        mParams.put("uuid", uuid);//激活标识
        mParams.put("cp_order_no", payOrderData.getOrderId());//cp内部订单号
        // BigDecimal.valueOf goes through the price's decimal string form, so a price of 6 is sent
        // as "6.0".
        mParams.put("amount", BigDecimal.valueOf(payOrderData.getPrice()).toString());//价格
        mParams.put("extra", payOrderData.getExtra());//扩展信息
        mParams.put("type", String.valueOf(payType));//支付类型
        mParams.put("body", payOrderData.getProductName());//商品名称
        mParams.put("uuid_create_time", uuid_create_time);//uuid产生的时间
        mParams.put("notify_url", payOrderData.getNotify_url());//支付结果通知地址
        // These three fields call getBIAppInfo again instead of reusing mBIAppInfo.
        mParams.put("package_name", (String) BISysHelper.getInstance().getBIAppInfo().get("package_name"));//游戏包名
        mParams.put("channel_code", (String) BISysHelper.getInstance().getBIAppInfo().get("channel_code"));//渠道编码
        mParams.put("system", (String) BISysHelper.getInstance().getBIAppInfo().get("system"));//系统
        UserInfo userInfo = UserHelper.getInstance().getCurrentUserInfo();
        // With no current user the age is sent as "0".
        String user_age = String.valueOf(userInfo != null ? userInfo.getAge() : 0);//用户年龄
        mParams.put("user_age", user_age);
        // The same user id is sent as both uid and user_id, and assignCreateOrderBaseParams reads
        // the game info user id again for its sign.
        mParams.put("user_id", user_id);//用户ID
        mParams.put("user_name", user_name);//用户昵称
        mParams.put("user_level", user_level);//用户等级
        mParams.put("user_create_time", user_create_time);//用户注册时间
        mParams.put("server_id", server_id);//区服id
        mParams.put("server_name", server_name);//区服名称
        mParams.put("role_id", role_id);//游戏角色id
        mParams.put("role_name", role_name);//游戏角色名称
        mParams.put("role_level", role_level);//游戏角色等级
        mParams.put("role_create_time", role_create_time);//游戏角色创建时间
        mParams.put("vip_level", vip_level);//vip等级

        mParams.put("adx_aid", (String) mBIAppInfo.get("adx_aid"));
        mParams.put("adx_cid", (String) mBIAppInfo.get("adx_cid"));
        mParams.put("adx_ad_pos", (String) mBIAppInfo.get("adx_ad_pos"));
        mParams.put("adx_campaign_id", (String) mBIAppInfo.get("adx_campaign_id"));


        // The signing helper adds pid, time and sign last, so they replace any same-named entries
        // in mParams.
        PlatformApiManager.getInstance().createPayOrder(PlatformApiManager.assignCreateOrderBaseParams(mParams), new HttpResultObserver<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                PlatformLogHelper.d(String.format("创建支付订单接收数据：%s", data.toString()));
                // Success depends on a non-empty order_no, not only on the call succeeding: a
                // reply without one goes to the listener as failure -1 and is logged with status
                // 2002.
                String orderID = data.get("order_no");
                if (!TextUtils.isEmpty(orderID)) {
                    PlatformLogHelper.d("当前创建支付订单不为空，创建支付订单成功");
                    if (platformCreatePayOrderListener != null) {
                        platformCreatePayOrderListener.onCreatePayOrderSuccess(orderID, data);
                    }
                    //2001：创建订单成功
                    PlatformPayHelper.sendPayLog(payOrderData, 2001, "");
                } else {
                    PlatformLogHelper.e("当前创建支付订单为空，创建支付订单失败");
                    if (platformCreatePayOrderListener != null) {
                        platformCreatePayOrderListener.onCreatePayOrderFailure(-1, "支付订单为空");
                    }
                    //2002：创建订单失败
                    PlatformPayHelper.sendPayLog(payOrderData, 2002, "支付订单为空");
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                PlatformLogHelper.e(String.format("创建订单失败：code：%s | error：%s", code, throwable.getMessage()));
                if (platformCreatePayOrderListener != null) {
                    platformCreatePayOrderListener.onCreatePayOrderFailure(code, throwable.getMessage());
                }
                // A failed request also logs status 2002, this time with the error message, the
                // same status used for a missing order_no.
                PlatformPayHelper.sendPayLog(payOrderData, 2002, throwable.getMessage());
            }

            // Nothing runs on finish; every listener call happens in onSuccess or onFailure.
            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 发送支付日志
     *
     * @param payOrderData 支付订单数据
     * @param errorCode    支付状态码
     * @param error        错误信息
     */
    public static void sendPayLog(PayOrderData payOrderData, int errorCode, String error) {
        // A null order sends no log at all.
        if (payOrderData != null) {
            PlatformLogHelper.d(String.format("发送支付日志：payStatus：%s | error：%s", errorCode, error));
            // The pay type is parsed the same way as in createPlatformPayOrder, so a missing or
            // non-numeric config value is logged as 0.
            int payType = 0;
            try {
                String payTypeStr = SDKChannelConfigHelper.getInstance().getSDKChannelConfigValue(PAY_TYPE);
                payType = Integer.parseInt(payTypeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            BISysHelper.getInstance().sendPayLog(payType, payOrderData.getOrderId(), payOrderData.getProductName(), payOrderData.getPrice(), 1, errorCode, error);
        }
    }


    /**
     * 价格乘以倍率后取整
     *
     * @param price 原价格
     * @param rate 倍率
     * @return 转换后的价格
     */
    public static int convertPrice(double price,int rate){
        // new BigDecimal(double) keeps the exact binary value of the price and intValue truncates
        // toward zero, so 6.0 at rate 100 gives 600, but 0.29 at rate 100 is really 28.999… and
        // gives 28.
        return new BigDecimal(price).multiply(new BigDecimal(String.valueOf(rate))).intValue();
    }

}
