/*
 * The base class for payment channel handlers, chosen by channel ID through ORDER_HANDLERS and
 * built by forType. pay runs the shared flow: local checks, a progress dialog, a mark taken from
 * the coupon or the order, a server request for channel data, and then the subclass's startPay.
 * Every outcome passes through deliverStatus, which records the state in the RechargeManager
 * status store, calls back and dismisses the dialog; the order is then filed in OrderHistory by
 * its status. onPause and onResume hide and restore the dialog and may start one status inquiry.
 */
package cn.m4399.operate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.recharge.LatestChannelStore;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.inquire.InquireParams;
import cn.m4399.operate.recharge.inquire.InquireTask;
import cn.m4399.operate.recharge.order.history.OrderHistory;
import cn.m4399.operate.recharge.order.post.PayOrderSubmitter;
import cn.m4399.operate.recharge.status.PayStatusInfo;
import cn.m4399.operate.support.app.ProgressDialog;

import org.json.JSONObject;

public abstract class RechargeHandler {
    /**
     * 查询次数
     */
    public static final int RETRY_COUNT = 3;
    /**
     * 渠道ID与处理类的对应表
     */
    public static final Registry<String, Class<? extends RechargeHandler>> ORDER_HANDLERS =
            new Registry<String, Class<? extends RechargeHandler>>()
                    .put("0", CoinExchangePayment.class)
                    .put("39", WebPayHandler.class)
                    .put("54", WebPayHandler.class)
                    .put("77", AliPayChannel.class)
                    .put("126", WebPayHandler.class)
                    .put("136", WebPayHandler.class)
                    .put("222", YikatongRecharge.class)
                    .put("160", YikatongRecharge.class)
                    .put("161", YikatongRecharge.class)
                    .put("162", YikatongRecharge.class)
                    .put("163", YikatongRecharge.class);

    /**
     * onResume starts a status inquiry only while this is true; this class never sets it itself.
     */
    public volatile boolean started;
    // 控制只主动查询一次
    public boolean inquiring;
    /**
     * Hidden by onPause, shown again by onResume, and dismissed and nulled by dismissProgress,
     * which finishWith calls for every delivered result.
     */
    public ProgressDialog progressDialog; // init when user started pay
    /**
     * onResume compares the current time with this value: if it was set 800 ms earlier no inquiry
     * starts, while at 1500 ms one can. Nothing in this class assigns it.
     */
    public long startTime;

    /**
     * Routes a result with any payload type to finishWith on the given handler.
     */
    public static void deliverStatus(RechargeHandler handler, Result<?> status, PayCallback<PayStatusInfo> callback) {
        handler.finishWith(status, callback);
    }

    /**
     * Looks up the handler class for a channel ID and instantiates it with Instances.create; for
     * example, "54" and "126" both yield a WebPayHandler.
     */
    public static RechargeHandler forType(String type) {
        return Instances.create(ORDER_HANDLERS.get(type));
    }

    /**
     * Status 1 saves only the order number; 0 and 2 save the order and also add it to the delivery
     * history when one exists; 3 and 5 save the order; any other status leaves the history
     * unchanged.
     */
    private void onOrderResult(Order2 order) {
        OrderHistory history = getOrderHistory();
        switch (order.getStatus()) {
            case 1:
                history.saveKey(order.getOrderNo());
                break;
            case 0:
            case 2:
                history.save(order);
                if (getRecharge().getDeliveryHistory() != null) {
                    getRecharge().getDeliveryHistory().add(order);
                }
                break;
            case 3:
                history.save(order);
                break;
            case 5:
                history.save(order);
                break;
        }
    }

    public final OrderHistory getOrderHistory() {
        return getRecharge().getOrderHistory();
    }

    public final RechargeManager getRecharge() {
        return RechargeManager.getInstance();
    }

    public final Order2 getOrder() {
        return getRecharge().getSession();
    }

    public final PayStatusInfo getStatusStore() {
        return getRecharge().getStatusOrDefault();
    }

    public static void processOrder(RechargeHandler handler, Order2 order) {
        handler.onOrderResult(order);
    }

    /**
     * The checks run in order and the first failure is returned: connectivity first, then the
     * prepareOrder hook, then queryStatus for the order's channel.
     */
    private Result<Void> checkOrder(Order2 order) {
        if (!ActivityUtils.isNetworkAvailable()) {
            return new Result<>(Result.CODE_NETWORK_ERROR_FOURTH, false, ResUtils.getString("m4399_network_error_no_connection"));
        }

        Result<Void> checked = prepareOrder(order);
        if (!checked.isSuccess()) {
            return checked;
        }

        checked = queryStatus(order.getChannelId());
        if (!checked.isSuccess()) {
            return checked;
        }

        return Result.SUCCESS;
    }

    /**
     * 请求服务器获取渠道数据前的检查工作。
     *
     * @return 返回 From 订单参数校验结果
     */
    public Result<Void> prepareOrder(Order2 order) {
        // By default every order is accepted; subclasses override this to validate before any
        // request is sent.
        return Result.SUCCESS;
    }

    /**
     * Subclass extend this method to handle user payment for them.
     *
     * @param params   返回 From 渠道数据获取请求结果
     * @param callback The callback receives payment status, when payment
     *                 in SDK was done.
     */
    public abstract void startPay(FragmentActivity activity, JSONObject params, PayCallback<PayStatusInfo> callback);

    /**
     * Reports success by default; checkOrder calls it with the order's channel ID after
     * prepareOrder passes.
     */
    public Result<Void> queryStatus(String channel) {
        return Result.SUCCESS;
    }

    /**
     * Request pieces of order data from server, then launch pay channel.
     *
     * @param callback The callback receives payment status, when payment
     *                 in SDK was done.
     */
    public final void pay(final FragmentActivity activity, final Order2 order, final PayCallback<PayStatusInfo> callback) {
        // A failed check only shows its message as a toast: no dialog appears and the callback is
        // not called.
        Result<Void> requestValidation = checkOrder(order);
        if (!requestValidation.isSuccess()) {
            ToastUtils.show(requestValidation.getMessage());
            return;
        }
        // Shown before the asynchronous steps begin; every failure or final result reaches
        // finishWith, which dismisses it.
        progressDialog = ProgressDialog.showProgress(activity, ResUtils.getStringId("m4399_ope_loading"));
        // 标记渠道后再进行取单操作
        markAndPost(new PayCallback<String>() {
            @Override
            public void onResult(Result<String> result) {
                // A failed coupon or mark step ends the flow here and delivers the error to the
                // caller.
                if (!result.isSuccess()) {
                    deliverStatus(RechargeHandler.this, result, callback);
                    return;
                }
                // 获取标签
                order.setMark(result.getData());
                // The default postOrder reports success only after verifyOrder has found "order"
                // and "url" in the channel data, so the order number read below is present.
                postOrder(activity, order, new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> result) {
                        if (!result.isSuccess()) {
                            deliverStatus(RechargeHandler.this, result, callback);
                            return;
                        }

                        JSONObject channelData = result.getData().getJson();
                        // 获取融合单号
                        order.setOrderNo(channelData.optString("order"));
                        // 添加订单
                        getOrderHistory().add(order);
                        // 开始付费  并处理结果
                        startPay(activity, channelData, new PayCallback<PayStatusInfo>() {
                            @Override
                            public void onResult(Result<PayStatusInfo> result) {
                                // The caller receives the status first; then the order is filed in
                                // OrderHistory according to its own status.
                                deliverStatus(RechargeHandler.this, result, callback);
                                processOrder(RechargeHandler.this, order);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 向充值服务器获取渠道数据
     */
    public void postOrder(final FragmentActivity activity, final Order2 order, final PayCallback<AuthResponse> callback) {
        // Any submitter failure is re-reported as CODE_FAILED_OVER with the submitter's message,
        // and channel data missing a required field becomes CODE_FAILED_OVER with a data-error
        // message.
        new PayOrderSubmitter().pay(activity, order, new PayCallback<AuthResponse>() {
            @Override
            public void onResult(Result<AuthResponse> authResult) {
                if (!authResult.isSuccess()) {
                    callback.onResult(new Result<AuthResponse>(Result.CODE_FAILED_OVER, false, authResult.getMessage()));
                    return;
                }
                JSONObject channelData = authResult.getData().getJson();
                if (verifyOrder(channelData)) {
                    callback.onResult(authResult);
                } else {
                    callback.onResult(new Result<AuthResponse>(Result.CODE_FAILED_OVER, false, ResUtils.getString("m4399_pay_status_failed_details_e_data")));
                }
            }
        });
    }

    /**
     * Record payment status
     *
     * @param status payment status
     */
    public void updateStatus(int status) {
        // Applies the state to the shared status store, then files the current session order by
        // its status.
        getStatusStore().applyState(status);
        onOrderResult(getOrder());
    }

    /**
     * Call this method within activity, to resume payment status query.
     */
    public void onResume(final PayCallback<PayStatusInfo> callback) {
        // Restores a dialog that onPause hid; a dismissed dialog is null and is not brought back.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        long interval = System.currentTimeMillis() - startTime;
        Logger.logf("======> Resume fragment after 3rd app start: %s", interval);
        // At most one inquiry starts per handler, because inquiring is set here and never cleared
        // in this class; a return within 1000 ms of startTime does nothing.
        if (started && !inquiring && interval > 1000) {
            inquiring = true;
            // Polls up to RETRY_COUNT times against the status store's inquiry URL, using the rule
            // for the session order's channel.
            InquireTask task = new InquireTask(RETRY_COUNT, getStatusStore().getInquiryUrl(), InquireParams.getRule(getOrder().getChannelId()), new PayCallback<Void>() {
                @Override
                public void onResult(Result<Void> result) {
                    deliverStatus(RechargeHandler.this, wrapStatus(result), callback);
                    processOrder(RechargeHandler.this, getOrder());
                    // deliverStatus has already dismissed and nulled the dialog through
                    // finishWith, so this call finds it null and does nothing.
                    dismissProgress();
                }
            });
            task.startInquiry();
        }
    }

    /**
     * Records the code and message in the status store before calling back; only a successful
     * result saves the session order's channel as the latest one.
     */
    private void finishWith(Result<?> result, PayCallback<PayStatusInfo> callback) {
        getStatusStore().applyState(result.getCode()).setDetails(result.getMessage());
        callback.onResult(wrapStatus(result));
        if (result.isSuccess()) LatestChannelStore.saveLatestChannel(getOrder().getChannelId());
        dismissProgress();
    }

    /**
     * Works on the session order from RechargeManager, not on the order passed to pay. With a
     * coupon, useCoupon produces the mark result; without one, the order's own mark is reported as
     * success at once.
     */
    private void markAndPost(PayCallback<String> callback) {
        Order2 order = getOrder();
        if (order.hasCoupon()) {
            order.getCoupon().useCoupon(order.order.mark(), order.getMoney(), callback);
        } else {
            callback.onResult(new Result<String>(Result.SUCCESS, order.order.mark()));
        }
    }

    /**
     * 渠道数据的基本检查项
     */
    public boolean verifyOrder(JSONObject data) {
        // Requires both the "order" and "url" keys; subclasses may add further checks.
        return new JsonValidator().addExists("order").addExists("url").validate(data);
    }

    /**
     * Call this method within activity, to hide the progress dialog.
     */
    public void onPause() {
        // Hides the dialog rather than dismissing it, so onResume can show the same one again.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared whether the dialog was showing or hidden.
            progressDialog = null;
        }
    }

    /**
     * 将交付结果包装成支付状态
     *
     * @param paidResult {@link Result} 交付结果
     * @return 包装后的数据
     */
    public final Result<PayStatusInfo> wrapStatus(Result<?> paidResult) {
        // Builds a Result from paidResult that carries a PayStatusInfo made from its code and
        // message.
        return new Result<>(paidResult, new PayStatusInfo(paidResult.getCode()).setDetails(paidResult.getMessage()));
    }

    /**
     * 如果启动的渠道出错，上报错误。
     *
     * @param e        异常
     * @param intent   执行Intent
     * @param packages 包信息标识
     */
    public final void reportError(Exception e, Intent intent, String packages) {
        // getExtras() returns null when the intent carries no extras, so String.valueOf is used.
        Bundle bundle = intent.getExtras();
        // Reports the package entry, the extras as text and the exception text, then prints the
        // stack trace.
        new ErrorReport().setEntry(packages).setParams(String.valueOf(bundle)).setErrorResponse(e.toString()).report();
        e.printStackTrace();
    }
}
