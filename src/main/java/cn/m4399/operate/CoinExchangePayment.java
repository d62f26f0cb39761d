/*
 * Pays for an order from an account balance as one kind of recharge. postOrder sends the order's
 * pay parameters, with an exchange action added, to a notify endpoint, and ExchangeNotifyCallback
 * handles the reply. That callback uses hasUnusualRequest to decide whether a captcha is needed
 * and verifyOrder to decide whether the reply is usable. startPay then stores the returned order
 * number, reports the parsed status and resets the balance cache. queryStatus refuses the payment
 * when the cached balance is below the order amount.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import java.util.Map;

import org.json.JSONObject;

import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.inquire.InquireParams;
import cn.m4399.operate.recharge.order.post.PayOrderSubmitter;
import cn.m4399.operate.recharge.status.PayStatusInfo;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.Response;

public class CoinExchangePayment extends RechargeHandler {

    public static final String ORDER_NUM_KEY = "ordernum";

    public static final int RESULT_CODE_BAD_REQUEST = 400;

    /**
     * Static bridge that gives ExchangeNotifyCallback access to the private isRequestUnusual
     * check.
     */
    public static boolean hasUnusualRequest(CoinExchangePayment payment, Response response) {
        return payment.isRequestUnusual(response);
    }

    @Override
    public void postOrder(FragmentActivity activity, Order2 order, PayCallback<AuthResponse> callback) {
        Map<String, String> params = PayOrderSubmitter.buildPayParams(order);
        // The map from buildPayParams is changed in place, so the exchange action travels with the
        // standard order parameters.
        params.put("ac", "exchange");
        RequestBuilder.post()
                .setUrl("https://pay.vendor.example/sdk_pay_notify.php")
                .addBodyParams(params)
                .executeAsync(new ExchangeNotifyCallback(this, activity, callback, order));
    }

    @Override
    public boolean verifyOrder(JSONObject orderInfo) {
        return new JsonValidator().addExists(ORDER_NUM_KEY).validate(orderInfo);
    }

    @Override
    public void startPay(FragmentActivity activity, JSONObject orderInfo, PayCallback<PayStatusInfo> callback) {
        // The order is saved to the history only after its number is set, so the saved entry
        // carries the number from the response.
        getOrder().setOrderNo(orderInfo.optString(ORDER_NUM_KEY));
        getOrderHistory().add(getOrder());

        // The status goes to the caller before the balance cache is reset, so the callback runs
        // while the old cached balance is still in place.
        callback.onResult(wrapStatus(InquireParams.getRule("0").parseResult(orderInfo)));
        RechargeManager.getInstance().resetBalanceCache();
    }

    /**
     * For example, a balance of 50 against an amount of 60 gives CODE_FAILED_OVER with the
     * not-affordable message, while a balance of exactly 60 passes.
     */
    @Override
    public Result<Void> queryStatus(String orderNum) {
        // The balance must cover the order amount.
        if (RechargeManager.getInstance().getBalance() < getOrder().getAmount())
            return new Result<Void>(Result.CODE_FAILED_OVER, false,
                    ResUtils.stringId("m4399_pay_impl_youbi_not_affordable"));

        return Result.SUCCESS;
    }

    private boolean isRequestUnusual(Response response) {
        JSONObject json = response.getJson();
        // A response without a JSON body never counts as unusual; only a "stat" field equal to
        // "request_unusual" does.
        return json != null && "request_unusual".equals(json.optString("stat"));
    }
}
