/*
 * Keeps the current user's coupon list and the queries over it. fetchPayList installs an empty
 * list, posts device, login state and amount to the pay-list endpoint, and on success installs the
 * parsed list. getCoupons, hasCoupons, filterCoupons and findCouponById read whichever list is
 * installed at that moment. requestNewPay sends a mark to the new-pay endpoint and hands the
 * parsed NewPayCoupon straight to the caller. The nested list type reads the "result" array and
 * keeps only coupons whose threshold exceeds their face value.
 */
package cn.m4399.operate.recharge.coupon;

import android.text.TextUtils;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.Filter;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券管理。
 */
public class CouponManager {
    public static final String PAY_LIST_URL = "https://m.4399api.com/openapiv2/gbcoupon-payList.html";
    public static final String NEW_PAY_URL = "https://m.4399api.com/openapiv2/gbcoupon-getNewPay.html";

    /**
     * Replaced on each fetch rather than cleared, so a list taken earlier from getCoupons keeps
     * its old entries.
     */
    public CouponList couponList = new CouponList();

    /**
     * 获取用户可用的优惠券列表，未检查券的使用前提。
     *
     * @param amount   充值钱数
     * @param callback 结果回调
     */
    public void fetchPayList(int amount, final PayCallback<Void> callback) {
        // Reset before the request: during the call, and after a failure, queries see no coupons.
        couponList = new CouponList();

        Map<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDevice());
        params.put("state", AppContext.getInstance().getUserInfo().state);
        params.put("money", String.valueOf(amount));
        RequestBuilder.post()
                .setUrl(PAY_LIST_URL)
                .addBodyParams(params)
                .executeAsyncAs(CouponList.class, new PayCallback<CouponList>() {
                    @Override
                    public void onResult(Result<CouponList> result) {
                        if (result.isSuccess()) {
                            couponList = result.getData();
                        }
                        // The callback carries no data. Callers read the list through getCoupons
                        // afterwards.
                        callback.onResult(new Result<Void>(result));
                    }
                });
    }

    /**
     * 获取用户当前已接收的优惠券。
     *
     * @return 结果列表。
     */
    public ArrayList<Coupon> getCoupons() {
        // Returns the live list rather than a copy, so changes by the caller reach this manager.
        return couponList;
    }

    /**
     * 请求使用优惠券。
     * @param mark 下单凭证
     * @param callback 结果回调
     */
    public void requestNewPay(String mark, PayCallback<NewPayCoupon> callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDevice());
        params.put("state", AppContext.getInstance().getUserInfo().state);
        params.put("mark", mark);

        RequestBuilder.post()
                .setUrl(NEW_PAY_URL)
                .addBodyParams(params)
                .executeAsyncAs(NewPayCoupon.class, callback);
    }

    /**
     * 是否有优惠券。
     *
     * @return true ─ 存在
     */
    public boolean hasCoupons() {
        return couponList.size() > 0;
    }

    /**
     * 获取符合筛选要求的优惠券。
     *
     * @param filter 筛选条件
     * @return 符合筛选条件的优惠券列表.
     */
    public List<Coupon> filterCoupons(Filter<Coupon> filter) {
        // A new list in couponList order, so removing items from it leaves couponList unchanged.
        List<Coupon> coupons = new ArrayList<>();
        for (Coupon coupon : couponList) {
            if (filter.accept(coupon)) {
                coupons.add(coupon);
            }
        }

        return coupons;
    }

    /**
     * 寻找 id 与指定值相等的优惠券.
     *
     * @param couponId id
     * @return 找到则返回该券，否则返回 null.
     */
    public Coupon findCouponById(String couponId) {
        for (Coupon coupon : couponList) {
            // Returns the first match, so later coupons with a duplicate id are never found.
            if (TextUtils.equals(couponId, coupon.id)) {
                return coupon;
            }
        }

        return null;
    }

    public static class CouponList extends ArrayList<Coupon> implements ResponseParser {

        @Override
        public boolean isSuccess(int code, JSONObject json_result) {
            // Success only when the JSON "code" is 200.
            return json_result.optInt("code") == 200;
        }

        @Override
        public void parse(JSONObject json) {
            JSONArray array = json.optJSONArray("result");
            // A missing or empty array leaves the list empty, and the fetch still counts as a
            // success.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); ++i) {
                    Coupon coupon = new Coupon();
                    coupon.parseFromJson(array.optJSONObject(i));
                    // Example: quota 5 with min 10 is kept; quota 10 with min 10 is dropped, and
                    // so is quota 0 with min 0.
                    if (coupon.minRecharge > coupon.quota) {
                        add(coupon);
                    }
                }
            }
        }
    }


}
