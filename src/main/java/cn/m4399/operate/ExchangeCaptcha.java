/*
 * Captcha shown when the exchange request is flagged as unusual. Its result goes back through the
 * ExchangeNotifyCallback that opened it, either ending the flow as cancelled or posting the same
 * order again.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.recharge.order.post.OrderCaptcha;

public class ExchangeCaptcha extends OrderCaptcha {
    public final ExchangeNotifyCallback notifyCallback;

    public ExchangeCaptcha(ExchangeNotifyCallback notifyCallback, Activity activity) {
        super(activity);
        this.notifyCallback = notifyCallback;
    }

    @Override
    public void onCaptchaResult(int result) {
        // A result of 1 cancels with the evaded message; any other value posts again with the
        // original activity, order and callback, which can bring up another captcha if the new
        // reply is flagged too.
        if (result == 1)
            notifyCallback.callback.onResult(new Result<Void>(Result.CODE_CANCELLED, false,
                    ResUtils.stringId("m4399_pay_captcha_msg_evaded")));
        else // Continue requesting order!
            notifyCallback.payment.postOrder(notifyCallback.activity, notifyCallback.order,
                    notifyCallback.callback);
    }
}
