/*
 * Holds recharge state that outlives single sessions and follows the logged-in user. This covers
 * the balance fetcher, the coupon manager, the recharge config, the current user's order history
 * and, when a delivery listener is set, a delivery history backend. init builds the config and
 * registers as AppContext's user-info observer. update then binds, unbinds or switches the user as
 * the uid changes. Binding reads config.historyUrl, so init must run before any user is bound.
 */
package cn.m4399.operate.recharge;

import android.text.TextUtils;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.RechargeConfig;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.recharge.coupon.CouponManager;
import cn.m4399.operate.recharge.order.history.OrderHistory;
import cn.m4399.operate.recharge.order.history.RechargeDeliveryHistory;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class RechargeStateTracker implements Observer {
    private final BalanceFetcher balanceFetcher = new BalanceFetcher();
    private final CouponManager couponStore = new CouponManager();

    private OrderHistory orderHistory;
    private RechargeConfig config;
    /**
     * uid of the bound user; null means no user is bound.
     */
    private String userKey;
    private RechargeDeliveryHistory historyBackend;
    private OperateCenter.OnDeliveringGoodsListener deliveryListener;

    public void init(JSONObject auxConfig) {
        config = new RechargeConfig(auxConfig);
        AppContext.getInstance().setInfoObserver(this);

        UserInfo2 user = AppContext.getInstance().getUserInfo();
        // A user who is already logged in when init runs is bound here directly.
        if (user.isLoggedIn()) {
            bindUser(user.uid);
        }
    }

    RechargeDeliveryHistory getHistoryBackend() {
        return historyBackend;
    }

    public CouponManager getCouponStore() {
        return couponStore;
    }

    RechargeConfig getConfig() {
        return config;
    }

    public BalanceFetcher getBalanceFetcher() {
        return balanceFetcher;
    }

    OrderHistory getOrderHistory() {
        synchronized (this) {
            return orderHistory;
        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Notifications that carry something other than a UserInfo2 are ignored.
        if (!(arg instanceof UserInfo2)) {
            return;
        }

        // Clear the cache while user changed.
        UserInfo2 user = (UserInfo2) arg;
        // Checks run in this order: with no bound user, bind; with an empty uid, unbind as a
        // logout; with a different uid, switch. The same uid changes nothing.
        if (userKey == null) {
            bindUser(user.uid);
        } else if (TextUtils.isEmpty(user.uid)) {
            unbindUser();
        } else if (!TextUtils.equals(user.uid, userKey)) {
            switchUser(user.uid);
        }
    }

    public boolean isConfigReady() {
        return config != null && !config.isInvalid();
    }

    public void setDeliveryListener(OperateCenter.OnDeliveringGoodsListener deliveryListener) {
        this.deliveryListener = deliveryListener;

        // Start delivery history backend, if user already logged-in.
        UserInfo2 user = AppContext.getInstance().getUserInfo();
        // Starts the backend only if none exists and a user is logged in. bindUser also recreates
        // the order history.
        if (historyBackend == null && user.isLoggedIn()) {
            bindUser(user.uid);
        }
    }

    private void bindUser(String userKey) {
        this.userKey = userKey;
        orderHistory = new OrderHistory(userKey, config.historyUrl);

        // Without a delivery listener no backend runs, and only the order history is kept.
        if (deliveryListener != null) {
            historyBackend = new RechargeDeliveryHistory(deliveryListener);
            historyBackend.start();
        }
    }

    private void unbindUser() {
        userKey = null;
        orderHistory = null;

        if (historyBackend != null) {
            historyBackend.stop();
            historyBackend = null;
        }

        // Clears the balance so that no later user sees it.
        balanceFetcher.clearCache();
    }

    private void switchUser(String userKey) {
        this.userKey = userKey;
        orderHistory = new OrderHistory(userKey, config.historyUrl);

        if (deliveryListener != null) {
            if (historyBackend != null) {
                // The old backend is stopped before its replacement starts, so only one runs at a
                // time.
                historyBackend.stop();
            }
            historyBackend = new RechargeDeliveryHistory(deliveryListener);
            historyBackend.start();
        }

        balanceFetcher.clearCache();
    }

}
