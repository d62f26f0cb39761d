/*
 * Handles the exchange notify reply. It keeps the payment, activity, caller callback and order of
 * the request so that ExchangeCaptcha can submit it again unchanged.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

import cn.m4399.operate.support.network.Response;

public class ExchangeNotifyCallback implements PayCallback<Response> {
    public final CoinExchangePayment payment;
    public final FragmentActivity activity;
    /**
     * Left as a raw type so this class can send the caller either an AuthResponse result or the
     * unchanged network result.
     */
    public final PayCallback callback;
    public final Order2 order;

    public ExchangeNotifyCallback(CoinExchangePayment payment, FragmentActivity activity, PayCallback callback, Order2 order) {
        this.payment = payment;
        this.activity = activity;
        this.callback = callback;
        this.order = order;
    }

    @Override
    public void onResult(Result<Response> result) {
        // The unusual check runs before the result code is looked at; in that case the caller gets
        // no result yet, and the captcha decides what happens next.
        if (result.getData() != null && CoinExchangePayment.hasUnusualRequest(payment, result.getData()))
            new ExchangeCaptcha(this, activity).show();
        else if (result.getCode() == 0) {
            JSONObject json = result.getData().getJson();
            if (payment.verifyOrder(json)) {
                AuthResponse authResponse = new AuthResponse();
                authResponse.parse(json);
                callback.onResult(new Result<AuthResponse>(Result.SUCCESS, authResponse));
            } else {
                String message = ResUtils.getString(ResUtils.stringId("m4399_pay_status_failed_details_e_data"));
                callback.onResult(new Result<AuthResponse>(Result.CODE_FAILED_OVER, false, message));
            }
        } else {
            // Non-zero codes are forwarded unchanged, Response data included.
            callback.onResult(result);
        }
        // Progress is dismissed on every path, including when a captcha is shown.
        payment.dismissProgress();
    }
}
