/*
 * Recharge handler for card payments. prepareOrder checks the kastr and kapwd params against the
 * per-channel lengths in CARD_LENGTH_RULES. startPay opens a transparent CardPayDialog on the
 * server-given URL. When that page reaches the display URL, PayNotifyHandler stores it in the
 * status store and calls inquireOrder. queryOrderStatus then fetches the status, parses it with
 * the channel's rule, updates this handler's status and reports the result to the interceptor's
 * callback.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import cn.m4399.operate.recharge.inquire.InquireParams;
import cn.m4399.operate.recharge.status.PayStatusInfo;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.Locale;

import org.json.JSONObject;

/**
 * YiKaTong.
 */
public class YikatongRecharge extends RechargeHandler {

    /**
     * Channel id, serial length and cipher length of each card.
     */
    public static final int[][] CARD_LENGTH_RULES = {
            {160, 16, 16},
            {161, 17, 18},
            {162, 15, 19},
            {163, 19, 18},
            {222, 16, 16}
    };

    @Override
    public void onResume(PayCallback<PayStatusInfo> callback) {
        // Only logs; the result comes from the inquiry that PayNotifyHandler starts.
        Logger.printObject("YiKaTong already inquiry order...");
    }

    @Override
    public Result<Void> prepareOrder(Order2 order) {
        String cardSerial = order.params.get("kastr");
        String cardCipher = order.params.get("kapwd");
        // A missing param fails before any length check. Empty strings pass here and are caught
        // only by a length rule.
        if (cardSerial == null || cardCipher == null) {
            return new Result<Void>(
                    Result.CODE_FAILED_OVER,
                    false,
                    ResUtils.getString("m4399_pay_impl_card_empty_input")
            );
        }

        // A channel id not in the table gets no length check and succeeds. getChannelId must parse
        // as an int, or parseInt throws NumberFormatException.
        for (int[] rule : CARD_LENGTH_RULES) {
            if (rule[0] == Integer.parseInt(order.getChannelId())) {
                int serialLen = rule[1], cipherLen = rule[2];
                PayChannel channel = order.getPayChannel();
                // The serial is checked first, so when both lengths are wrong only the serial
                // error is returned. Example: channel 161 with a 16-character serial gets the
                // serial message filled with shortName, 17 and 18.
                if (serialLen != cardSerial.length()) {
                    String msg = ResUtils.formatString(
                            ResUtils.getString("m4399_pay_impl_card_error_serial"),
                            new Object[]{channel.shortName, serialLen, cipherLen}
                    );
                    return new Result<Void>(Result.CODE_FAILED_OVER, false, msg);
                }
                if (cipherLen != cardCipher.length()) {
                    String msg = ResUtils.formatString(
                            ResUtils.getString("m4399_pay_impl_card_error_cipher"),
                            new Object[]{channel.shortName, serialLen, cipherLen});
                    return new Result<Void>(Result.CODE_FAILED_OVER, false, msg);
                }
            }
        }
        return Result.SUCCESS;
    }

    @Override
    public void startPay(FragmentActivity activity, JSONObject params,
                         PayCallback<PayStatusInfo> callback) {
        CardPayDialog payDialog = new CardPayDialog(
                this,
                activity,
                params.optString("url"),
                2,
                new AbsDialog.DialogParams()
                        .setTheme(ResUtils.getStyle("m4399.Operate.Theme.Dialog.Fullscreen"))
                        .setLayoutRes(ResUtils.getLayout("m4399_ope_support_fragment_html")),
                callback
        );

        // Alpha 0 is set before show, so the dialog window is fully transparent from the start.
        WindowManager.LayoutParams lp = payDialog.getWindow().getAttributes();
        lp.alpha = 0.0f;
        payDialog.getWindow().setAttributes(lp);
        payDialog.show();
    }

    /**
     * Static entry point so PayNotifyHandler can reach the private query for this handler.
     */
    public static void inquireOrder(YikatongRecharge ykt, PayCallback<Void> callback) {
        ykt.queryOrderStatus(callback);
    }

    private void queryOrderStatus(final PayCallback<Void> callback) {
        String url;
        // Stored-URL channels reuse the URL that PayNotifyHandler saved. Other channels build the
        // notify URL from the order number.
        if (ChannelFilter.isStoredUrlChannel(getOrder().getChannelId())) {
            url = getStatusStore().getInquiryUrl();
        } else {
            url = String.format(Locale.US, "%s?ac=display&porder=%s", "https://payment.example/sdk_pay_notify.php",
                    getOrder().getOrderNo());
        }
        RequestBuilder.get().setUrl(url).executeAsyncAs(AuthResponse.class,
                new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> result) {
                        // A failed request is passed on as a Result<Void> and the handler's status
                        // is not updated.
                        if (!result.isSuccess()) {
                            callback.onResult(new Result<Void>(result));
                            return;
                        }

                        JSONObject json = result.getData().getJson();
                        // The parsing rule is chosen by channel id. updateStatus runs before the
                        // callback, so the callback already sees the new status.
                        Result<Void> inquiry = InquireParams.getRule(getOrder().getChannelId())
                                .parseResult(json);
                        updateStatus(inquiry.getCode());
                        callback.onResult(inquiry);
                    }
                }
        );
    }
}
