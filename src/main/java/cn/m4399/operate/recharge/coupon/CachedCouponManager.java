/*
 * Wraps the coupon-list fetch with a five-minute in-memory cache, and supplies a list parser that
 * fills the list with locally built coupons instead of reading the response. fetchPayList answers
 * at once while couponList is set and cacheExpireAt lies ahead. Otherwise it resets the list and
 * posts device, login state and amount to the pay-list endpoint. On success it installs the parsed
 * list and moves cacheExpireAt five minutes forward. The nested list type decides success from the
 * JSON code, but builds its entries with makeIndexedCoupon.
 */
package cn.m4399.operate.recharge.coupon;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 带 5 分钟缓存的优惠券管理器，列表数据为本地生成的测试券
 */
public class CachedCouponManager extends CouponManager {
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    public static final long CACHE_DURATION_MS = 5 * 60 * 1000;
    /**
     * Epoch milliseconds. It stays 0 until the first successful fetch, so the first call always
     * goes to the network.
     */
    public long cacheExpireAt;

    @Override
    public void fetchPayList(int amount, final PayCallback<Void> callback) {
        // The amount argument is not part of the cache check, so a fresh list fetched for one
        // amount is returned for any other amount until it expires.
        if (couponList != null && System.currentTimeMillis() < cacheExpireAt) {
            callback.onResult(Result.SUCCESS);
            return;
        }

        // While the request is in flight, readers see an empty list. A failed request leaves that
        // empty list and the old, already passed expiry, so the next call fetches again.
        couponList = new CouponList();

        Map<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDevice());
        params.put("state", AppContext.getInstance().getUserInfo().state);
        params.put("money", String.valueOf(amount));
        RequestBuilder.post()
                .setUrl(CouponManager.PAY_LIST_URL)
                .addBodyParams(params)
                .executeAsyncAs(CachedCouponList.class, new PayCallback<CachedCouponList>() {

                    @Override
                    public void onResult(Result<CachedCouponList> result) {
                        if (result.isSuccess()) {
                            couponList = result.getData();
                            // The cache window starts only on success.
                            cacheExpireAt = System.currentTimeMillis() + CACHE_DURATION_MS;
                        }

                        callback.onResult(new Result<Void>(result));
                    }
                });
    }

    public static class CachedCouponList extends CouponManager.CouponList implements ResponseParser {

        @Override
        public boolean isSuccess(int code, JSONObject json_result) {
            // Success depends only on the JSON "code" being 200, not on the HTTP code passed in.
            return json_result.optInt("code") == 200;
        }

        @Override
        public void parse(JSONObject json) {
            // The response JSON is ignored and indices 0 to 29 are built. makeIndexedCoupon sets
            // minRecharge to quota + 5, so the filter always passes and all 30 are added: index 0
            // gives a 10-5 coupon, index 29 a 39-34 one.
            for (int i = 0; i < 30; ++i) {
                final Coupon coupon = makeIndexedCoupon(i, false);
                if (coupon.minRecharge > coupon.quota) {
                    add(coupon);
                }
            }
        }

        private Coupon makeTestCoupon() {
            final Coupon coupon = new Coupon();
            coupon.id = String.valueOf(System.currentTimeMillis()) + RandomHelper.randomSuffix();
            coupon.status = RandomHelper.nextBoolean() ? 0 : 1;
            coupon.limitGames = coupon.status == 1 ? "当前游戏" : "其他游戏" + new Random().nextInt(4);
            coupon.expireTime = String.valueOf(System.currentTimeMillis() + new Random().nextInt(3) * 24 * 60 * 60);
            coupon.minRecharge = RandomHelper.nextInt(4, 20);
            coupon.quota = RandomHelper.nextInt(3, 25);
            coupon.name = String.format("测试券 %s-%s", coupon.minRecharge, coupon.quota);
            return coupon;
        }

        private Coupon makeIndexedCoupon(int i, boolean randomStatus) {
            final Coupon coupon = new Coupon();
            coupon.id = String.valueOf(System.currentTimeMillis()) + RandomHelper.randomSuffix();
            // Called with randomStatus false, the condition is false, so status is always 1 and
            // the current-game label is always used.
            coupon.status = randomStatus && RandomHelper.nextBoolean() ? 0 : 1;
            coupon.limitGames = coupon.status == 1 ? "当前游戏" : "其他游戏" + new Random().nextInt(4);
            // 面额按下标递增 1
            coupon.quota = 5 + i;
            coupon.expireTime = String.valueOf(System.currentTimeMillis() + new Random().nextInt(3) * 24 * 60 * 60);
            // 门槛：比面额大 5
            coupon.minRecharge = coupon.quota + 5;
            coupon.name = String.format("测试券 %s-%s", coupon.minRecharge, coupon.quota);
            return coupon;
        }
    }
}
