/*
 * Runs one recharge session at a time through a single shared instance. startRecharge stores the
 * order as an Order2 session together with the listener, marks the session in progress and
 * validates it. It then chains asynchronous steps: the pay-index request, a balance fetch, a
 * coupon pay-list fetch, and finally choosing a channel and opening RechargeActivity on
 * ChannelFragment. The session ends in finishRecharge, which reports from the stored status, or in
 * finishWithResult, which reports a given Result. Both call the listener at most once and clear
 * inProgress, so later calls return early. Balance, coupons, histories and config live in
 * RechargeStateTracker.
 */
package cn.m4399.operate.recharge;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.ChannelFilter;
import cn.m4399.operate.Filter;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.Order;
import cn.m4399.operate.Order2;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.PayChannel;
import cn.m4399.operate.RechargeConfig;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.recharge.channel.ChannelFragment;
import cn.m4399.operate.recharge.coupon.Coupon;
import cn.m4399.operate.recharge.coupon.CouponManager;
import cn.m4399.operate.recharge.order.history.OrderHistory;
import cn.m4399.operate.recharge.order.history.RechargeDeliveryHistory;
import cn.m4399.operate.recharge.status.PayStatusInfo;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.ProgressDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * 充值管理器
 *
 * <p>功能：处理充值回调过程</p>
 */
public class RechargeManager {
    public static final int ERROR_CODE = -1;

    private static final RechargeManager INSTANCE = new RechargeManager();

    /**
     * True from startRecharge until a finish method runs. It blocks repeat starts and duplicate
     * listener callbacks.
     */
    private boolean inProgress;
    private Order2 session;
    /**
     * The outcome that finishRecharge reports. It must be set before finishRecharge runs with a
     * session in progress.
     */
    private PayStatusInfo status;

    private final RechargeStateTracker stateTracker = new RechargeStateTracker();

    private OperateCenter.OnRechargeFinishedListener listener;

    public static RechargeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Cancel this recharge session, finish recharge immediately.
     * This should be called if Pay Activity exit without a callback.
     */
    public void cancelIfPending() {
        if (inProgress) {
            // Reports status 1 with the cancelled details through finishRecharge. Status and
            // session are cleared afterwards, so getSession returns null and getStatusOrDefault
            // falls back to its default.
            status = new PayStatusInfo(1)
                    .setDetailsResId(ResUtils.getResId(
                            "m4399_pay_status_cancelled_details"));
            finishRecharge();
            inProgress = false;
            status = null;
            session = null;
        }
    }

    /**
     * <p>功能：获取余额</p>
     * <p>注意：余额有效期内使用缓存数据，否则都会重新从服务器中获取最新</p>
     *
     * @param callback 回调
     */
    public void fetchBalance(final PayCallback<Double> callback) {
        stateTracker.getBalanceFetcher().fetchBalance(callback);
    }

    public double getBalance() {
        return stateTracker.getBalanceFetcher().getCachedBalance();
    }

    public void resetBalanceCache() {
        stateTracker.getBalanceFetcher().clearCache();
    }

    public CouponManager getCouponStore() {
        return stateTracker.getCouponStore();
    }

    public OrderHistory getOrderHistory() {
        return stateTracker.getOrderHistory();
    }

    public RechargeDeliveryHistory getDeliveryHistory() {
        return stateTracker.getHistoryBackend();
    }

    public void setDeliveryListener(OperateCenter.OnDeliveringGoodsListener deliveryListener) {
        stateTracker.setDeliveryListener(deliveryListener);
    }

    public RechargeConfig getConfig() {
        return stateTracker.getConfig();
    }

    public void updateConfig(JSONObject auxConfig) {
        stateTracker.init(auxConfig);
    }

    /**
     * Find out the suitable coupon from all coupons available, can only get one of
     * all.
     *
     * @param channel The selected recharge channel
     * @return The coupon to be used. Return empty string if no coupon found.
     */
    public String findCouponFor(final String channel) {
        CouponManager couponStore = getCouponStore();
        List<Coupon> available = couponStore.filterCoupons(new Filter<Coupon>() {
            @Override
            public boolean accept(Coupon entry) {
                // Each coupon is checked against the current session, so this needs a live
                // session.
                return getSession().isCouponFor(channel, entry);
            }
        });

        // Only the first accepted coupon is used. When none is accepted the result is "", and
        // setCouponId receives it as is.
        return available.size() > 0 ? available.get(0).id : "";
    }

    public synchronized void finishRecharge() {
        Logger.debug("*****************: %s, %s, %s, %s", inProgress, session, status, listener == null);
        // Returns early when nothing is pending, so a session is reported only once across all
        // finish paths.
        if (!inProgress) {
            return;
        }

        // If pay canceled, report it.
        if (!status.isSuccessOrProcessing() && session.needsReport()) {
            getSession().getReporter()
                    .report(session.getOrderNo(), session.getAmount(), session.getChannelId());
        }

        if (listener != null) {
            listener.onRechargeFinished(status.isSuccessOrProcessing(), status.code, status.details);
            // Cleared so the listener hears exactly one result per session.
            listener = null;
        }
        inProgress = false;
    }

    public PayStatusInfo getStatusOrDefault() {
        // Returns code 9 with the unknown-failure details when no status is set, for example after
        // cancelIfPending has cleared it.
        return status == null ? new PayStatusInfo(9).setDetailsResId(
                ResUtils.getResId("m4399_pay_status_failed_details_unknown"))
                : status;
    }

    public Order2 getSession() {
        return session;
    }

    public synchronized void finishWithResult(Result<Void> result) {
        Logger.debug("+++++++++++++++++: %s, %s, %s", inProgress, session, result, listener == null);
        // Unlike finishRecharge, it ignores status and never sends the cancel report.
        if (!inProgress) {
            return;
        }

        if (listener != null) {
            listener.onRechargeFinished(result.isSuccess(), result.getCode(), result.getMessage());
            listener = null;
        }
        inProgress = false;
    }

    public boolean abortIfBroken(FragmentActivity activity) {
        // Shows a toast, records status 5 with the message and finishes the activity. Returning
        // true tells the caller to stop.
        if (isStateBroken()) {
            Context context = SdkContext.getAppContext();
            // Without an app context, a fixed English message is used instead of the string
            // resource.
            String errMsg = context != null ?
                    context.getString(ResUtils.getResId("m4399_error_broken_state"))
                    : "Nimbus Operate sdk: state broken";
            ToastUtils.show(errMsg);

            status = new PayStatusInfo(5).setDetails(errMsg);
            if (ActivityUtils.isActivityValid(activity)) {
                activity.finish();
            }

            return true;
        }

        return false;
    }

    public boolean isStateBroken() {
        AppContext app = AppContext.getInstance();
        // The state is broken when initialization is missing, the session has no payUrl, the user
        // is logged out or the config is not ready. session must be non-null here.
        return !OperateInitializer.initialized || session.payUrl == null || !app.getUserInfo().isLoggedIn()
                || !stateTracker.isConfigReady();
    }

    public void failWithCode(FragmentActivity activity, int code) {
        ToastUtils.show(code);
        // Code 3 is reported before the activity finishes, so a cancelIfPending triggered by that
        // finish finds nothing pending.
        finishWithResult(new Result<Void>(3, false, code));

        if (ActivityUtils.isActivityValid(activity)) {
            activity.finish();
        }
    }

    public void startRecharge(
            final Activity activity, Order order, OperateCenter.OnRechargeFinishedListener listener) {
        Logger.debug("*****************: %s, %s", inProgress, order);
        // A null listener is only logged, and no session starts.
        if (listener == null) {
            Logger.error("Nimbus Operate SDK: recharge callback CANNOT be null!");
            return;
        }

        // A second call while a session runs is refused on its own listener with code 5. The
        // running session is untouched.
        if (inProgress) {
            Result<Void> repeat = new Result<Void>(5, false, ResUtils.getResId("m4399_pay_error_repeat_call"));
            listener.onRechargeFinished(repeat.isSuccess(), repeat.getCode(), repeat.getMessage());
            return;
        }

        // Session, listener and flag are set before validation, so validator failures, which call
        // finishWithResult, reach this listener.
        session = Order2.fromOrder(order);
        this.listener = listener;
        inProgress = true;

        RechargeValidator validator = new RechargeValidator();
        // On false the validator has already finished the session, so nothing more happens here.
        if (validator.validateOrder(order, getConfig(), activity)) {
            // The config's default channel is only a starting value; pickChannelAndOpen replaces
            // it once the chain completes.
            session.setChannel(getConfig().defaultChannel);
            final ProgressDialog dialog = ProgressDialog
                    .showProgress(activity, ResUtils.getResId("m4399_ope_loading"));

            PayIndexRequest payRequest = new PayIndexRequest();
            // The dialog is handed on. OrderCallback dismisses it on the error path or after the
            // pay list arrives.
            payRequest.requestPayIndex(order, new OrderCallback(this, order, dialog, activity));
        }
    }

    /**
     * Show recharge channels for user pick.
     *
     * @param activity Parent activity
     */
    private void pickChannelAndOpen(Activity activity) {
        String channelId = findAvailableChannel();
        // With no usable channel, the session ends with status 5 and no page opens.
        if (channelId == null) {
            status = new PayStatusInfo(5).setDetailsResId(
                    ResUtils.getResId("m4399_pay_error_no_available_channel"));
            finishRecharge();
            return;
        }

        session.setChannel(channelId);
        session.setCouponId(findCouponFor(channelId));

        // Show recharge channels.
        status = new PayStatusInfo(-1).setDetailsResId(
                ResUtils.getResId("m4399_pay_status_processing_details"))
                .setTipResId(ResUtils.getResId("m4399_pay_status_processing_tips"));
        AbsActivity.createStarter(activity, RechargeActivity.class)
                .setEntryFragment(ChannelFragment.class)
                .start();
    }

    /**
     * Find out the first channel available in this recharge session.
     *
     * @return The first available channel.
     */
    private String findAvailableChannel() {
        // At least one channel must be configured. The first one is the fallback when no latest
        // channel is stored.
        String defaultChannel = getConfig().getChannels().get(0).id;
        String bestChoice = LatestChannelStore.getLatestChannel(defaultChannel);
        // For example, a stored channel that passes ChannelFilter and that the session supports is
        // chosen. Otherwise the loop takes the first supported channel in config order.
        if (ChannelFilter.isValid(bestChoice) && session.supports(bestChoice)) {
            return bestChoice;
        }

        // The best choice is unavailable, find the first usable channel.
        for (PayChannel channel : getConfig().getChannels()) {
            if (session.supports(channel.id)) {
                return channel.id;
            }
        }

        // null tells pickChannelAndOpen to end the session with status 5.
        return null;
    }

    /**
     * Carries the order, dialog and activity through the asynchronous chain. The nested callbacks
     * reach them through their outer instances.
     */
    private class OrderCallback implements PayCallback<Void> {
        private final RechargeManager manager;
        private final Order order;
        private final ProgressDialog dialog;
        private final Activity activity;

        OrderCallback(RechargeManager manager, Order order, ProgressDialog dialog,
                      Activity activity) {
            this.manager = manager;
            this.order = order;
            this.dialog = dialog;
            this.activity = activity;
        }

        @Override
        public void onResult(final Result<Void> result) {
            // Any nonzero code dismisses the dialog and ends the session with that result. Code 0
            // continues the chain.
            if (result.getCode() != 0) {
                dialog.dismiss();
                manager.finishWithResult(result);
            } else {
                // The balance result is not inspected. The fetch refreshes the cache that
                // getBalance reads later.
                getStateTracker(manager).getBalanceFetcher().fetchBalance(
                        new BalanceCallback(OrderCallback.this, result));
            }
        }

        private class BalanceCallback implements PayCallback<Double> {
            private final Result<Void> result;
            private final OrderCallback orderCallback;

            private BalanceCallback(OrderCallback orderCallback, Result<Void> result) {
                this.orderCallback = orderCallback;
                this.result = result;
            }

            @Override
            public void onResult(Result<Double> data) {
                // Loads the pay list for the order amount before the channel page opens.
                orderCallback.manager.getCouponStore()
                        .fetchPayList(order.money(), new PayFinishedCallback(this));
            }

            private class PayFinishedCallback implements PayCallback<Void> {
                private final BalanceCallback balanceCallback;

                private PayFinishedCallback(BalanceCallback balanceCallback) {
                    this.balanceCallback = balanceCallback;
                }

                @Override
                public void onResult(Result<Void> result) {
                    balanceCallback.orderCallback.dialog.dismiss();

                    // The decision rests on the pay-index result kept from the start of the chain.
                    // The pay-list result only supplies the message for the code 5 failure.
                    if (balanceCallback.result.isSuccess()) {
                        openChannelPage(orderCallback.manager, orderCallback.activity);
                    } else {
                        balanceCallback.orderCallback.manager.finishWithResult(
                                new Result<Void>(
                                        5, false, result.getMessage()));
                    }
                }
            }
        }
    }

    private static void openChannelPage(RechargeManager manager, Activity activity) {
        manager.pickChannelAndOpen(activity);
    }

    /**
     * Static helpers like this one let the nested callbacks reach the manager's private members.
     */
    private static RechargeStateTracker getStateTracker(RechargeManager manager) {
        return manager.stateTracker;
    }

}
