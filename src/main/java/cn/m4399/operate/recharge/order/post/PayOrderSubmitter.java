/*
 * Builds the body of a payment order, posts it asynchronously, and turns the server's "stat" field
 * into a result for the caller's PayCallback. pay stores the request in a field, so
 * requestPayOrder can resend the same request after a captcha and error reports can read its body
 * params. dispatchPayResult passes success straight through. For the idcard states it opens an
 * anti-addiction dialog, for request_unusual it runs a captcha, and it reports every other state
 * as code 3. The anti-addiction dialog can later fire the order's own callback and finish the
 * activity once verification succeeds.
 */
package cn.m4399.operate.recharge.order.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ConfigResponse;
import cn.m4399.operate.ErrorReport;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.ActionRouter;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.EncodeUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Md5Utils;
import cn.m4399.operate.Order2;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.Result;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.aga.anti.AgaDialog;
import cn.m4399.operate.aga.anti.BBSFragment;
import cn.m4399.operate.aga.anti.AntiDialogHelper;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付下单：提交订单并按返回状态分发结果。
 */
public class PayOrderSubmitter {
    // 交互过程失败详情的 code
    public static final int failedDetailsCode = 256;

    /**
     * Server "stat" values that dispatchPayResult maps to dispatch codes; markRepeat gets code 6,
     * which ends in the same default branch as unknown values.
     */
    public static final String requestUnusual = "request_unusual";
    public static final String idcardNone = "idcard_none";
    public static final String idcardLess8 = "idcard_less_8";
    public static final String idcardLess16 = "idcard_less_16";
    public static final String idcardLess18 = "idcard_less_18";
    public static final String markRepeat = "mark_repeat";

    /**
     * Built by pay and reused by every resend in requestPayOrder and by the error reports, so pay
     * must run before anything reads it.
     */
    public RequestBuilder request;

    /**
     * Returns the body fields for the pay request: the order's own params, device, user and game
     * config values, plus an sdk_sign digest over the core values.
     */
    public static Map<String, String> buildPayParams(Order2 order) {
        String pt = order.getPayType();
        String productName = order.getProduct().toPlainText();
        // Starts from a copy of order.params, so the order's map is not changed; the fixed keys
        // put below override any same-named entries from that copy.
        Map<String, String> params = new HashMap<>(order.params);
        params.put("ac", "api");
        params.put("phone", "");
        params.put("device", AppContext.getInstance().getDeviceInfo());
        // mark is read once so the same value goes into both the mark field and the signature.
        final String mark = order.getMark();
        params.put("mark", mark);
        params.put("pay_money", String.valueOf(order.getMoney()));
        params.put("jelock", "1");
        // 支付类型 39 的 subject 只去掉加号，其余支付类型做 URL 编码
        if ("39".equals(order.getPayType()))
            params.put("subject", productName.replaceAll("\\+", ""));
        else
            params.put("subject", EncodeUtils.urlEncode(productName));
        params.put("pay_type", order.getPayType());
        UserInfo2 userInfo = AppContext.getInstance().getUserInfo();
        params.put("uid", userInfo.uid);
        params.put("uname", userInfo.name);
        params.put("token", userInfo.token);
        params.put("server", userInfo.server);
        // userInfo and config feed both plain fields and the sdk_sign digest below; the digest
        // joins game_union, pay_type, pay_money, mark, uid, the URL-encoded name and token in that
        // order, hashes them, and keeps characters 8 through 23 of the digest, 16 in all.
        ConfigResponse.OperateConfig config = AppContext.getInstance().getOperateConfig();
        params.put("game_union", config.gameUnion);
        params.put("game_name", config.gameName);
        // 防篡改签名
        params.put("sdk_sign", Md5Utils.getStringMd5(EncodeUtils.joinBase64(new Object[]{
                config.gameUnion,           // game_union
                pt,                         // pay_type
                order.getMoney(),           // pay_money
                mark,
                userInfo.uid,
                EncodeUtils.urlEncode(userInfo.name),
                userInfo.token})).substring(8, 24));
        // Only pay type 77 also sends the game name as body.
        if ("77".equals(order.getPayType())) {
            params.put("body", config.gameName);
        }

        return params;
    }

    /**
     * Start pay order request asynchronously.
     */
    public void pay(final FragmentActivity activity, final Order2 order,
                    final PayCallback<AuthResponse> callback) {
        // Replaces any request left from an earlier pay on this submitter.
        request = RequestBuilder.post().setUrl("https://pay.example/sdk_pay_notify.php")
                .addBodyParams(buildPayParams(order));

        requestPayOrder(activity, order, callback);
    }

    private void requestPayOrder(final FragmentActivity activity, final Order2 order,
                                 final PayCallback<AuthResponse> callback) {
        // Failed results are reported with the sent body params and passed to the caller
        // unchanged; successful ones still need their stat field checked.
        request.executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
            @Override
            public void onResult(Result<AuthResponse> result) {
                if (result.isSuccess()) {
                    dispatchPayResult(activity, order, result, callback);
                } else {
                    new ErrorReport().setAction("pay.order").setParams(request.getBodyParams())
                            .setErrorResponse(String.valueOf(result)).setStatusCode(result.getCode()).report();
                    callback.onResult(result);
                }
            }
        });
    }

    private void dispatchPayResult(FragmentActivity activity, Order2 order,
                                   Result<AuthResponse> result, PayCallback<AuthResponse> callback) {
        // A missing stat counts as "error" and so falls to the default branch; msg joins msg and
        // error_msg, e.g. "" + "bad sign" gives "bad sign".
        JSONObject json = result.getData().getJson();
        final String stat = json.optString("stat", "error");
        String msg = json.optString("msg", "") + json.optString("error_msg", "");
        // If msg is empty, use consistent network error msg.
        msg = TextUtils.isEmpty(msg) ? ResUtils.getString(
                ResUtils.getStringId("m4399_login_volley_network_error"))
                : msg;

        // First maps stat to a small code, then acts on the code; -1 and 6 both reach the default
        // branch.
        int dispatchCode;
        switch (stat) {
            case "success":
                dispatchCode = 0;
                break;
            case idcardNone:
                dispatchCode = 1;
                break;
            case idcardLess8:
                dispatchCode = 2;
                break;
            case idcardLess16:
                dispatchCode = 3;
                break;
            case idcardLess18:
                dispatchCode = 4;
                break;
            case requestUnusual:
                dispatchCode = 5;
                break;
            case markRepeat:
                dispatchCode = 6;
                break;
            default:
                dispatchCode = -1;
                break;
        }

        switch (dispatchCode) {
            case 0:
                callback.onResult(result);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // The dialog is shown and the caller is told at once with failedDetailsCode 256
                // and the response data; the dialog's own outcome is handled later in verifyAga.
                showAgaDialog(activity, order, json, msg);
                callback.onResult(new Result<AuthResponse>(failedDetailsCode, false,
                        ResUtils.getStringId("m4399_pay_status_failed_details_aga"),
                        result.getData()));
                break;
            case 5:
                // No callback here: the caller hears back only after the captcha, either with code
                // 1 or from the resubmitted request.
                showCaptcha(activity, order, callback);
                break;
            default:
                // Unknown stats are reported with the whole JSON and returned as code 3 with the
                // server message or the network-error text.
                new ErrorReport().setAction("pay.order").setParams(request.getBodyParams())
                        .setErrorResponse(String.valueOf(json)).setStatusCode(3)
                        .report();
                callback.onResult(new Result<>(3, false, msg, result.getData()));
                break;
        }
    }

    /**
     * Captcha stat 1 ends the payment with code 1; any other value resends the stored request,
     * whose reply runs through dispatchPayResult again and can trigger another captcha.
     */
    private void showCaptcha(FragmentActivity activity, final Order2 order,
                             final PayCallback<AuthResponse> callback) {
        new OrderCaptcha(activity) {

            @Override
            public void onCaptchaResult(int stat) {
                if (stat == 1) {
                    callback.onResult(new Result<AuthResponse>(1, false, ResUtils.getStringId(
                            "m4399_pay_captcha_msg_evaded")));
                } else {
                    // Captcha passed, submit the order again.
                    requestPayOrder(activity, order, callback);
                }
            }
        }.show();
    }

    private void showAgaDialog(final Activity activity, final Order2 order, JSONObject data,
                               final String msg) {
        // The model is parsed from the same order response and supplies the detail URL and forum
        // id for the link button.
        final AddictionModel model = new AddictionModel();
        model.parseJson(data);

        AgaDialog dialog = new AgaDialog(activity, model, msg,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAntiUrlFrom(activity, model.detailUrl, model.forumsId);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verifyAga(activity, (AgaDialog) dialog, order);
                    }
                });
        dialog.show();
    }

    /**
     * Only when verification succeeds and the activity is still alive does this fire the order's
     * callback with mark, money and extra, then finish the activity; otherwise nothing changes.
     */
    private void verifyAga(final Activity activity, AgaDialog antiDlg, final Order2 order) {
        AntiDialogHelper.checkAndShowAuth(activity, antiDlg, new PayCallback<Void>() {
            @Override
            public void onResult(Result<Void> result) {
                if (result.isSuccess() && ActivityUtils.isAlive(activity)) {
                    if (order.hasCallback()) {
                        order.getCallback().dispatch(order.getMark(), order.getMoney(),
                                order.getExtra());
                    }
                    // Close the pay activity
                    activity.finish();
                }
            }
        });
    }

    /**
     * A url ending in "-123" gives forumId 123, while a tail that is not a number leaves it 0;
     * withForum also receives defaultForumId. Without router support the url opens in a
     * full-screen BBS page.
     */
    private void openAntiUrlFrom(Activity activity, String url, int defaultForumId) {
        // Return if Url is empty
        if (TextUtils.isEmpty(url)) {
            Logger.warn("WARNING:  error for url isEmpty");
            return;
        }
        if (ActionRouter.isActionSupported("com.m4399.gamecenter.action.ROUTER")) {
            int forumId = 0;
            String str = "-";
            // Get forum id from Url
            if (url.contains(str)) {
                String subUrl = url.substring(url.lastIndexOf(str) + 1);
                try {
                    forumId = Integer.parseInt(subUrl);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            new ActionRouter().withForum(forumId, defaultForumId, "extra_pay_anti")
                    .start(activity);
        } else {
            HtmlFullScreenFragment54.newLauncher().setFragmentClass(BBSFragment.class).setEntryUrl(url).setNavigation(DialogBuilder.MODE_INSIDE)
                    .startInContainer(activity, OperateActivity.class);
        }
    }
}
