/*
 * Fetches the logged-in user's account balance and keeps it in a BalanceCache for a fixed time to
 * live. fetchBalance answers from the cache while it is valid. Otherwise it drops the cache, posts
 * a balance request built from the current user and game union, and on success replaces the cache
 * with the parsed reply. Callers always receive a Result, and its value is -1.0 (NO_BALANCE) when
 * the request failed. clearCache makes the next fetch go to the network.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.JsonValidator;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseParser;

import org.json.JSONObject;

public class BalanceFetcher {
    /**
     * Always replaced as a whole. A new instance holds NO_BALANCE and is never valid.
     */
    private BalanceCache cache = new BalanceCache();

    public double getCachedBalance() {
        return cache.balance;
    }

    public void fetchBalance(final PayCallback<Double> callback) {
        // 余额有效期内都加载余额，否则初始化余额
        if (cache.isValid()) {
            callback.onResult(new Result<Double>(Result.SUCCESS, cache.balance));
            return;
        }

        // The cache is reset before the request, so a failed reply leaves NO_BALANCE rather than
        // an old balance.
        cache = new BalanceCache();
        buildBalanceRequest().executeAsyncAs(BalanceCache.class, new PayCallback<BalanceCache>() {
            @Override
            public void onResult(Result<BalanceCache> result) {
                if (result.isSuccess()) {
                    cache = result.getData();
                }

                // Passes the request's outcome on together with the balance. For example, a failed
                // request yields that failure with the value -1.0.
                callback.onResult(new Result<Double>(result, cache.balance));
            }
        });
    }

    public void clearCache() {
        cache = new BalanceCache();
    }

    private RequestBuilder buildBalanceRequest() {
        UserInfo2 user = AppContext.getInstance().getUserInfo();
        return RequestBuilder.post()
                .setUrl("https://pay.portal.example/sdk_pay_notify.php")
                .addBodyParam("ac", "amount")
                .addBodyParam("uid", user.uid)
                .addBodyParam("token", user.token)
                .addBodyParam("game_union", AppContext.getInstance().getOperateConfig().gameUnion);
    }

    public static class BalanceCache implements ResponseParser {
        public static final double NO_BALANCE = -1.0;
        public static final double ZERO_BALANCE = 0.0;
        /**
         * 300000 ms is five minutes.
         */
        public static final long CACHE_TTL_MS = 300000L;

        double balance = NO_BALANCE;

        // Expiration timestamp for the cached balance.
        private long expiresAtMs;

        @Override
        public boolean isSuccess(int flag, JSONObject json) {
            // Needs flag 200 and the JsonValidator check on the "stat" field to pass; otherwise
            // parse is not relied on.
            return flag == 200 && new JsonValidator().addEquals("success", new String[]{"stat"}).validate(json);
        }

        @Override
        public void parse(JSONObject json) {
            JSONObject detail = json.optJSONObject("amount");
            if (detail != null) {
                // A missing amount field gives NO_BALANCE, which keeps the cache invalid even with
                // the new expiry.
                balance = detail.optDouble("u_avallable_amount", NO_BALANCE);
                expiresAtMs = System.currentTimeMillis() + CACHE_TTL_MS;
            } else {
                // Without an amount object the balance reads as zero, but expiresAtMs stays 0.
                // isValid is then false, so the next fetch asks the server again.
                balance = ZERO_BALANCE;
            }
        }

        public boolean isValid() {
            // For example, a balance parsed at time t stays valid until t + 300000 ms, unless it
            // is NO_BALANCE.
            return balance != NO_BALANCE && System.currentTimeMillis() < expiresAtMs;
        }
    }
}
