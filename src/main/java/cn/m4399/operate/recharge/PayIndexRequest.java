/*
 * Opens a recharge order with the server before any channel is shown. requestPayIndex posts the
 * map from buildParams and turns the reply code into a Result<Void> for the caller. The map
 * combines the device, the user's state, token and server with the order's mark, amount, commodity
 * and excess flag, plus a signature from computeSign. All user and config values are read from
 * AppContext at call time, so the user data must already be present.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.ConfigResponse;
import cn.m4399.operate.EncodeUtils;
import cn.m4399.operate.Md5Utils;
import cn.m4399.operate.Order;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.support.network.RequestBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayIndexRequest {
    public static final String PAY_INDEX_URL = "https://m.operateapi.example/openapiv2/pay-index.html";

    public void requestPayIndex(final Order order, final PayCallback<Void> callback) {
        RequestBuilder.post()
                .setUrl(PAY_INDEX_URL)
                .addBodyParams(buildParams(order))
                .executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> response) {
                        int code = response.getCode();
                        // Code 200 becomes the shared Result.SUCCESS and drops the reply's
                        // message.
                        if (code == 200) {
                            callback.onResult(Result.SUCCESS);
                        } else if (code == 58) {
                            callback.onResult(new Result<Void>(
                                    code, true, response.getMessage()));
                        } else {
                            // Every other code is passed on as a Result built from the whole
                            // response.
                            callback.onResult(new Result<Void>(response));
                        }
                    }
                });
    }

    private Map<String, String> buildParams(Order order) {
        AppContext context = AppContext.getInstance();
        UserInfo2 user = context.getUserInfo();
        ConfigResponse.OperateConfig gameConfig = context.getOperateConfig();

        Map<String, String> params = new HashMap<String, String>();
        params.put("device", context.getDeviceId());
        params.put("state", user.state);
        params.put("mark", order.mark());
        // "77" is also part of the signed string in computeSign, so both places must change
        // together.
        params.put("pay_type", "77");
        params.put("token", user.token);
        // subject is sent only when the order has a commodity, and it is not signed.
        if (order.hasCommodity()) {
            params.put("subject", order.commodity());
        }
        params.put("pay_money", String.valueOf(order.money()));
        // jelock is "1" when the order supports excess, otherwise "0".
        params.put("jelock", order.supportExcess() ? "1" : "0");
        params.put("sdk_sign", computeSign(user, order, gameConfig.gameUnion));
        params.put("rtnType", "info");
        params.put("server", user.server);
        params.put("body", gameConfig.gameName);

        return params;
    }

    private String computeSign(UserInfo2 user, Order order, String gameUnion) {
        String userName = user.userName;
        try {
            // The name is URL-encoded before signing. If encoding throws, the raw name is signed
            // instead.
            userName = URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Concatenates gameUnion, "77", money, mark, uid, encoded name and token, Base64-encodes
        // the result, hashes it with MD5 and keeps characters 8 through 23. For example, a
        // 32-character digest string yields its middle 16 characters.
        return Md5Utils.getStringMd5(
                EncodeUtils.base64Encode(
                        new StringBuilder().append(gameUnion).append("77").append(order.money())
                                .append(order.mark()).append(user.uid).append(userName)
                                .append(user.token)))
                .substring(8, 24);
    }
}
