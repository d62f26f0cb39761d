/*
 * Holds one coupon's fields as parsed from a JSON object, and performs the two server calls that
 * spend and release it. useCoupon posts state, device, order mark, amount, coupon id and face
 * value, signed through OpenApi.signParams. When the response carries a non-empty "result", it
 * reports that value and marks the coupon used. unlockCoupon sends its request only when that flag
 * is set, and translates the caller's pay state into the endpoint's pay_state. isUsable treats
 * status 1 and 5 as active.
 */
package cn.m4399.operate.recharge.coupon;

import android.text.TextUtils;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;
import cn.m4399.operate.OpenApi;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 代金券信息.
 */
public class Coupon {

    public final static String USE_URL = "https://m.4399api.com/openapiv2/coupon-use.html";
    public final static String UNLOCK_URL = "https://m.4399api.com/openapiv2/coupon-unlock.html";
    /**
     * STATUS_ACTIVE and STATUS_ACTIVE_ALT are the two statuses isUsable accepts.
     */
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_ACTIVE_ALT = 5;
    public static final String EMPTY_VALUE = "";
    /**
     * These four codes are both the payState values unlockCoupon accepts and the pay_state values
     * it sends.
     */
    public static final int PAY_RESULT_FAILED = 0;
    public static final int PAY_RESULT_PENDING = 1;
    public static final int PAY_RESULT_SUCCESS = 2;
    public static final int PAY_RESULT_UNKNOWN = 3;

    /**
     * 优惠券 id
     */
    public String id;
    /**
     * 优惠券名称
     */
    public String name;
    /**
     * 优惠券面额
     */
    public int quota;
    /**
     * 使用优惠券的充值面额门槛
     */
    public int minRecharge;
    /**
     * 优惠券有效期
     */
    public String expireTime;
    /**
     * 可使用优惠券的游戏
     */
    public String limitGames;
    /**
     * 优惠券状态
     */
    public int status;
    /**
     * 过期时间
     */
    public long expireMillis;
    /**
     * 用户使用了此优惠券就置为 true，默认未使用过，通过 {@link #useCoupon(String, int, PayCallback)} 置
     */
    public boolean used;

    /**
     * Missing string keys fall back to the empty string and missing numbers to 0. json itself must
     * be non-null, since a method is called on it directly.
     */
    public void parseFromJson(JSONObject json) {
        id = json.optString("id", EMPTY_VALUE);
        name = json.optString("name", EMPTY_VALUE);
        quota = json.optInt("quota", 0);
        minRecharge = json.optInt("min_recharge");
        expireTime = json.optString("expire_time", EMPTY_VALUE);
        limitGames = json.optString("limit_games", EMPTY_VALUE);
        status = json.optInt("status");
        // expireMillis comes from the separate "expire" key, not from expire_time. The selector's
        // sort compares this field.
        expireMillis = json.optLong("expire");
    }

    @Override
    public String toString() {
        // expireMillis and used are left out of the text.
        return "Coupon{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", quota=" + quota +
                ", minRecharge=" + minRecharge +
                ", expireTime='" + expireTime + '\'' +
                ", limitGames='" + limitGames + '\'' +
                ", status=" + status +
                '}';
    }

    public boolean isUsable() {
        return STATUS_ACTIVE == status || STATUS_ACTIVE_ALT == status;
    }

    /**
     * 撤销本代金券的使用；未使用过则直接返回。
     *
     * @param orderId  充值单号
     * @param payState 支付状态
     */
    public void unlockCoupon(String orderId, int totalFee, int payState) {
        // used becomes true only after a successful useCoupon, so a coupon never spent, or one
        // whose use call failed, sends nothing.
        if (!used) {
            Logger.debug("Coupon not used, so no need to unlock");
            return;
        }

        // 将支付状态映射为接口的 pay_state
        int state = PAY_RESULT_PENDING;
        // Mapping traced: payState 0 sends 0, 2 sends 3, 1 sends 2, and any other value, such as
        // 3, keeps the default 1.
        if (payState == PAY_RESULT_FAILED) {
            state = PAY_RESULT_FAILED;
        } else if (payState == PAY_RESULT_SUCCESS) {
            state = PAY_RESULT_UNKNOWN;
        } else if (payState == PAY_RESULT_PENDING) {
            state = PAY_RESULT_SUCCESS;
        }

        Map<String, String> params = new HashMap<>();
        params.put("state", AppContext.getInstance().getUserInfo().state);
        params.put("device", AppContext.getInstance().getDevice());
        params.put("pay_mark", orderId);
        params.put("pay_money", String.valueOf(totalFee));
        params.put("pay_state", String.valueOf(state));

        params.put("coupon_id", id);
        params.put("coupon_payoff", String.valueOf(quota));

        // Every parameter must be in the map before this call, because only the map it returns is
        // posted.
        final Map<String, String> signed = signParams(UNLOCK_URL, params);
        RequestBuilder.post()
                .setUrl(UNLOCK_URL)
                .addBodyParams(signed)
                .executeAsync(new PayCallback<Response>() {
                    @Override
                    public void onResult(Result<Response> result) {
                        // The outcome is only logged. The caller is not told, and used stays true
                        // either way.
                        Logger.info("Unlock coupon: %s, %s", result.getCode(), result.getMessage());
                    }
                });
    }

    /**
     * 发起使用代金券请求。
     *
     * @param callback 成功时结果为接口返回的 result 字段
     */
    public void useCoupon(String payInfo, int totalFee, final PayCallback<String> callback) {
        // Same fields as unlockCoupon, minus pay_state.
        Map<String, String> params = new HashMap<>();
        // state
        params.put("state", AppContext.getInstance().getUserInfo().state);
        params.put("device", AppContext.getInstance().getDevice());
        // pay_mark
        params.put("pay_mark", payInfo);
        params.put("pay_money", String.valueOf(totalFee));
        // coupon_id
        params.put("coupon_id", id);
        // coupon_payoff
        params.put("coupon_payoff", quota + "");

        final Map<String, String> signed = signParams(USE_URL, params);
        RequestBuilder.post()
                .setUrl(USE_URL)
                .addBodyParams(signed)
                .executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> result) {
                        // Success here is whatever the AuthResponse parser decided for the reply.
                        if (result.isSuccess()) {
                            JSONObject json = result.getData().getJson();
                            String mark = json.optString("result");
                            // A successful reply with an empty or missing "result" is still
                            // reported as failure, with code 185 and the parse-error string.
                            if (!TextUtils.isEmpty(mark)) {
                                // The callback runs before used is set, so code inside it that
                                // checks used still sees false.
                                callback.onResult(new Result<>(Result.SUCCESS, mark));
                                // Mark coupon used
                                used = true;
                            } else {
                                callback.onResult(new Result<String>(185, false, ResUtils.string("m4399_network_error_parse")));
                            }

                        } else {
                            // On failure used stays false, so a later unlockCoupon does nothing.
                            callback.onResult(new Result<String>(Result.FAILED));
                        }
                    }
                });
    }

    private Map<String, String> signParams(String url, Map<String, String> params) {
        // Both request methods sign through here, so the use and unlock calls pass the same third
        // argument to signParams.
        return OpenApi.signParams(url, params, "SIGN_KEY_PLACEHOLDER");
    }
}
