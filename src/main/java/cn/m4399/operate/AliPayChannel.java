/*
 * Runs an AliPay payment for an order. startPay builds the signed order string, runs AliPayTask on
 * a new worker thread, and posts the raw result string through a Handler back to the thread that
 * called startPay. There the string is parsed into a status code and mapped to a Result with a
 * localized message. The outcome is reported when the code is 4000, 4001 or 8000, wrapped, and
 * passed to the callback.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

import cn.m4399.operate.recharge.status.PayStatusInfo;

import com.synono.sdk.core.channel.m4399.union.AliPayTask;

public class AliPayChannel extends RechargeHandler {
    public static final int MSG_PAY_RESULT = 1;

    @Override
    public boolean verifyOrder(JSONObject order) {
        return new JsonValidator().addExists("params").addExists("order")
                .validate(order);
    }

    @Override
    public void startPay(final FragmentActivity activity,
                         final JSONObject payInfo,
                         final PayCallback<PayStatusInfo> callback) {
        dismissProgress();

        // Appends the sign and a fixed RSA sign_type to the params, each value in double quotes,
        // with the sign passed through EncodeUtils.urlEncode. A missing params or sign key becomes
        // an empty string through optString.
        final String payStr = payInfo.optString("params") + "&sign=\""
                + EncodeUtils.urlEncode(payInfo.optString("sign")) + "\"" + "&"
                + "sign_type=\"RSA\"";

        // Handler(Callback) binds to the looper of the thread calling startPay, so handleMessage
        // and the callback run on that thread. On a thread without a looper this constructor
        // throws.
        Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (MSG_PAY_RESULT == msg.what) {
                    String resultString = (String) msg.obj;
                    Result<PayStatusInfo> result = parseAliPayResult(
                            AliPayChannel.this, payStr, resultString
                    );

                    callback.onResult(result);
                }
                return false;
            }
        });

        Runnable payTask = new Runnable() {
            @Override
            public void run() {
                AliPayTask alipay = new AliPayTask(
                        activity
                );
                updateStatus(2);

                String resultString = alipay.pay(payStr, true);

                Logger.e("AliPay result: %s", resultString);

                // obtainMessage stores the raw result in msg.obj, where handleMessage reads it
                // back under MSG_PAY_RESULT.
                Message msg = handler.obtainMessage(MSG_PAY_RESULT, resultString);

                msg.sendToTarget();
            }
        };

        // 启动支付宝线程来支付订单
        new Thread(payTask).start();
    }

    /**
     * @param result 形如 resultStatus={9000};memo={};result={...}
     */
    private Result<PayStatusInfo> parseResultStatus(String payStr, String result) {
        // Takes the text between the first { and the last } of the piece starting with
        // resultStatus. For resultStatus={9000};memo={};result={...} that gives 9000. If several
        // pieces match, the last wins. If none matches, status stays 0 and takes the default
        // branch. Non-numeric text makes parseInt throw.
        String[] resultParams = result.split(";");
        int status = 0;
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                status = Integer.parseInt(resultParam.substring(
                        resultParam.indexOf("{") + 1, resultParam.lastIndexOf("}")
                ));
            }
        }

        Result<PayStatusInfo> raw;
        // 9000 maps to code 0 with success. 6001 maps to cancelled. 6002, 4000 and 4001 map to
        // CODE_FAILED_OVER with separate messages. 8000 and every other value, 0 included, map to
        // code 2 with the success flag set.
        switch (status) {
            case 9000:
                raw = new Result<>(0,
                        true,
                        ResUtils.getString("m4399_pay_status_success_details")
                );
                break;
            case 6001:
                raw = new Result<>(Result.CODE_CANCELLED,
                        false,
                        ResUtils.getString("m4399_pay_status_cancelled_details")
                );
                break;
            case 6002:
                raw = new Result<>(
                        Result.CODE_FAILED_OVER,
                        false,
                        ResUtils.getString("m4399_pay_impl_ali_pay_network_error")
                );
                break;
            case 4000:
                raw = new Result<>(
                        Result.CODE_FAILED_OVER,
                        false,
                        ResUtils.getString("m4399_pay_impl_ali_pay_system_abnormal")
                );
                break;
            case 4001:
                raw = new Result<>(
                        Result.CODE_FAILED_OVER,
                        false,
                        ResUtils.getString("m4399_pay_status_failed_details_e_data")
                );
                break;
            case 8000:
            default:
                raw = new Result<>(
                        2,
                        true,
                        ResUtils.getString("m4399_pay_status_processing_details")
                );
                break;
        }

        reportInvoke(status, payStr, raw.getMessage());

        return wrapStatus(raw);
    }

    private void reportInvoke(int status, String params, String msg) {
        // 仅在状态为 4000、4001、8000 时上报
        if (status != 4001 && !(status == 4000 | status == 8000)) {
            return;
        }
        // The action formats to pay.third.77.invoke_api. The report carries the full order string,
        // the chosen message and the AliPay status.
        new AlipayInvokeError().action(String.format(
                "pay.third.%s.invoke_api", "77"))
                .data(params)
                .message(msg)
                .code(status)
                .commit();
    }

    public static Result<PayStatusInfo> parseAliPayResult(AliPayChannel thiz,
                                                          String payStr,
                                                          String resultString) {
        return thiz.parseResultStatus(payStr, resultString);
    }
}
