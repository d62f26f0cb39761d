/*
 * Holds the parsed response of the new-pay endpoint, plus a call that queries that endpoint again
 * by coupon id. isSuccess requires a "result" object. parse reads id, type, quota, threshold,
 * name, expiry and tips, and leaves status and limitGames unset. createMockCoupon fills an
 * instance with random values. Unlike Coupon, quota and threshold are held as strings.
 */
package cn.m4399.operate.recharge.coupon;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.EmptyChecker;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

/**
 * getNewPay 接口返回的优惠券信息
 */
public class NewPayCoupon implements ResponseParser {
    /**
     * 券类型
     */
    public int type;
    /**
     * 优惠券 id
     */
    public String id;
    /**
     * 代金券面额
     */
    public String quota;
    /**
     * 使用门槛
     */
    public String minRecharge;
    /**
     * 优惠券名称
     */
    public String name;
    /**
     * 优惠券有效期
     */
    public String expireTime;
    /**
     * 优惠券使用说明
     */
    public String tips;
    /**
     * 可使用该券的游戏
     */
    public String limitGames;
    /**
     * 优惠券状态
     */
    public int status;

    public static NewPayCoupon createMockCoupon() {
        final NewPayCoupon coupon = new NewPayCoupon();

        // nextFloat is uniform on [0, 1), so type is 0 about 20% of the time.
        coupon.type = new Random().nextFloat() > 0.8 ? 0 : 1;
        coupon.id = String.valueOf(System.currentTimeMillis());
        // quota is 0 to 9, and minRecharge is |quota - r| with r from 0 to 4. For example, quota 2
        // and r 4 give 2, so the threshold never exceeds the quota.
        int quota = new Random().nextInt(10);
        coupon.quota = String.valueOf(quota);
        coupon.minRecharge = String.valueOf(Math.abs(quota - new Random().nextInt(5)));
        coupon.name = coupon.quota + "元优惠券";
        coupon.expireTime = EmptyChecker.formatTime(System.currentTimeMillis() + 10 * 1000, "yyyy-mm-dd");
        coupon.limitGames = "None";
        coupon.tips = "这是一张100000000元优惠券，但是需要充值20000000元才能使用";

        return coupon;
    }

    @Override
    public String toString() {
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

    @Override
    public boolean isSuccess(int code, JSONObject json_result) {
        // Only the presence of a "result" object counts; no code field is checked.
        return json_result.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        id = json.optString("id");

        type = json.optInt("type");
        // optString with a single argument also falls back to "", so a missing min_recharge
        // becomes "", the same as a missing quota.
        quota = json.optString("quota", "");

        minRecharge = json.optString("min_recharge");

        // 代金券名称
        name = json.optString("name", "");
        // 有效期限
        expireTime = json.optString("expire_time", "");
        tips = json.optString("tips", "");
    }

    /**
     * 以本券 id 请求 getNewPay 接口。
     *
     * @param callback 结果回调
     */
    public void requestNewPay(PayCallback<AuthResponse> callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDevice());
        params.put("state", AppContext.getInstance().getUserInfo().state);
        // Sends the id under "cid", whereas CouponManager.requestNewPay sends "mark".
        params.put("cid", id);

        RequestBuilder.post()
                .setUrl(CouponManager.NEW_PAY_URL)
                .addBodyParams(params)
                .executeAsyncAs(AuthResponse.class, callback);
    }
}
