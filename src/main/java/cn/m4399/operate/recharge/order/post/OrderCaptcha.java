/*
 * A dialog that holds an order behind an image captcha and reports the outcome through
 * onCaptchaResult, which subclasses implement. setupContent binds the views and fetches the first
 * image. Each fetch stores the cookie from the response, and verification sends the typed text
 * together with that cookie and the user's uid and token. A successful check reports 0 and closes
 * the dialog, and cancel reports 1 and closes it. A failed check fetches a new image and shows the
 * server's message.
 */
package cn.m4399.operate.recharge.order.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.component.progress.LoadingAnimator;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.Response;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class OrderCaptcha extends ActionDialog {

    /**
     * The cookie from the latest captcha image response, sent back as the Cookie header when the
     * answer is checked.
     */
    public String cookie;
    public EditText captchaInput;
    public TextView messageView;

    public OrderCaptcha(Activity activity) {
        super(activity, new AbsDialog.DialogParams()
                .setLayoutRes(ResUtils.getLayoutId("m4399_pay_order_catpcha_dialog"))
                .setWidthRes(ResUtils.getDimenId("m4399_dialog_width_normal"))
        );
        // Cancel reports result code 1 before dismissing. Confirm only starts verification and
        // leaves the dialog open until the server replies.
        params.setNegativeButton(ResUtils.getStringId("m4399_action_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCaptchaResult(1);
                dismiss();
            }
        })
                .setPositiveButton(ResUtils.getStringId("m4399_action_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verifyCaptcha();
                    }
                });
    }

    private void showErrorRes(int error) {
        showErrorMessage(ResUtils.getString(error));
    }

    /**
     * Shows the message and clears the typed text, so the user has to type a fresh answer.
     */
    private void showErrorMessage(String error) {
        TextView message = (TextView) findViewById(ResUtils.getId("m4399_pay_captcha_message"));
        message.setVisibility(View.VISIBLE);
        message.setText(error);

        TextView captcha = (TextView) findViewById(ResUtils.getId("m4399_pay_captcha_edt"));
        captcha.setText("");
    }

    private void requestCaptcha() {
        // The old input and any error message are cleared because they belong to the previous
        // image.
        captchaInput.setText("");
        ((TextView) findViewById(ResUtils.getId("m4399_pay_captcha_message"))).setVisibility(View.INVISIBLE);
        setLoading(true);
        messageView.setText(ResUtils.getStringId("m4399_pay_captcha_msg_requesting"));

        HashMap<String, String> args = new HashMap<>();
        args.put("ac", "captcha");
        args.put("time", String.valueOf(System.currentTimeMillis()));
        RequestBuilder.post()
                .setUrl("https://pay.example/sdk_pay_notify.php")
                .addBodyParams(args)
                .executeAsync(new PayCallback<Response>() {
                    @Override
                    public void onResult(Result<Response> result) {
                        if (!result.isSuccess()) {
                            showErrorRes(ResUtils.getStringId("m4399_pay_captcha_msg_request_failed"));
                        } else {
                            CaptchaResult captchaResult = new CaptchaResult(result.getData());
                            // An image is accepted only together with a cookie. Otherwise the
                            // fetch counts as failed, and the previous cookie is kept.
                            if (captchaResult.isValid()) {
                                ImageView captchaImage = (ImageView) findViewById(ResUtils.getId("m4399_pay_captcha_iv"));
                                captchaImage.setImageBitmap(captchaResult.image);
                                setCookie(captchaResult.cookie);
                            } else {
                                showErrorRes(ResUtils.getStringId("m4399_pay_captcha_msg_request_failed"));
                            }
                        }
                        setLoading(false);
                    }
                });
    }

    private void verifyCaptcha() {
        TextView edt = (TextView) findViewById(ResUtils.getId("m4399_pay_captcha_edt"));
        CharSequence captcha = edt.getText();
        // Input shorter than 4 characters is rejected locally; for example, "ab3" shows the length
        // error without sending a request.
        if (TextUtils.isEmpty(captcha) || captcha.length() < 4) {
            showErrorRes(ResUtils.getStringId("m4399_pay_captcha_error_length"));
            return;
        }

        messageView.setText(ResUtils.getStringId("m4399_pay_captcha_msg_validating"));
        setLoading(true);

        HashMap<String, String> args = new HashMap<>();
        args.put("ac", "checkcap");
        args.put("captcha", String.valueOf(captcha));
        UserInfo2 user = AppContext.getInstance().getUserInfo();
        args.put("uid", user.uid);
        args.put("token", user.token);
        args.put("time", String.valueOf(System.currentTimeMillis()));
        RequestBuilder.post()
                .setUrl("https://pay.example/sdk_pay_notify.php")
                .addBodyParams(args)
                .addHeader("Cookie", cookie)
                .executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> result) {
                        // A missing response body is treated as an empty JSON object, so stat
                        // defaults to "error" and the failure branch runs.
                        JSONObject json = result.getData() != null ? result.getData().getJson() : new JSONObject();
                        if ("success".equals(json.optString("stat", "error"))) {
                            onCaptchaResult(0);
                            dismiss();
                        } else {
                            // requestCaptcha hides the message view, so the error must be shown
                            // after it; the reverse order would hide the error. The server's msg
                            // is shown, or a network-error string when msg is absent.
                            requestCaptcha();
                            String err = json.optString("msg", ResUtils.getString(ResUtils.getStringId("m4399_pay_captcha_error_network")));
                            showErrorMessage(err);
                        }
                        setLoading(false);
                    }
                });
    }

    @Override
    public void setupContent() {
        messageView = (TextView) findViewById(ResUtils.getId("m4399_pay_captcha_message"));
        captchaInput = (EditText) findViewById(ResUtils.getId("m4399_pay_captcha_edt"));
        captchaInput.clearFocus();

        requestCaptcha();

        // Tapping the image fetches a new one.
        setOnClick(ResUtils.getId("m4399_pay_captcha_iv"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCaptcha();
            }
        });
    }

    /**
     * Called with 0 after a successful check and with 1 on cancel.
     */
    public abstract void onCaptchaResult(int resultCode);

    private String setCookie(String cookie) {
        this.cookie = cookie;
        return cookie;
    }

    private void setLoading(boolean loading) {
        // The confirm button is hidden while a request runs, so a second verification cannot start
        // in the middle of one.
        setViewShown(ResUtils.getId("m4399_id_tv_positive"), !loading);

        ImageView proVw = (ImageView) findViewById(ResUtils.getId("m4399_pay_refresh_refresh"));
        if (loading) {
            LoadingAnimator.start(proVw);
            setViewShown(ResUtils.getId("m4399_pay_refresh_refresh"), true);
        } else {
            setViewShown(ResUtils.getId("m4399_pay_refresh_refresh"), false);
            proVw.setImageDrawable(null);
        }
    }

    public static class CaptchaResult {
        public Bitmap image;
        public String cookie;

        /**
         * The body is decoded as an image. decodeByteArray returns null for data that isn't an
         * image, and isValid then rejects the result.
         */
        public CaptchaResult(Response response) {
            byte[] raw = response.getBody();
            this.image = BitmapFactory.decodeByteArray(raw, 0, raw.length);
            this.cookie = response.getHeaders().get("Set-Cookie");
        }

        public boolean isValid() {
            return image != null && !TextUtils.isEmpty(cookie);
        }
    }
}
