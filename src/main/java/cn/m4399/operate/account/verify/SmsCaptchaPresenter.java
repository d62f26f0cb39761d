/*
 * Handles the two server steps before an SMS code is sent: loadCaptcha fetches an image captcha,
 * and sendSms requests the SMS once the user has typed that captcha. captchaId links the two
 * steps, because loadCaptcha stores it from the reply and sendSms sends it back, so a load has to
 * succeed first. Results go only to the SmsCaptchaView callbacks, and each request ends in exactly
 * one of them.
 */
package cn.m4399.operate.account.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.OpenApi;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.network.RequestBuilder;

import org.json.JSONObject;

public class SmsCaptchaPresenter {
    public static final String SMS_URL = "https://m.service.example/openapiv2/oauth-smPhoneSms.html";
    public static final String EMPTY_VALUE = "";
    public static final String CAPTCHA_URL = "https://m.service.example/openapiv2/oauth-captcha.html";

    public String captchaId;
    public final SmsCaptchaView view;

    public SmsCaptchaPresenter(SmsCaptchaView view) {
        this.view = view;
    }

    public void loadCaptcha(String token) {
        RequestBuilder.post().setUrl(CAPTCHA_URL)
                .addBodyParam("device", AppContext.getInstance().getDevice())
                .executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> result) {
                        // On code 200 the "image" field holds Base64 text that is decoded into a
                        // Bitmap; any other code shows the server message instead.
                        if (result.getCode() == 200) {
                            JSONObject data = result.getData().getJson();
                            // Stored for the following sendSms call.
                            captchaId = data.optString("captcha_id");

                            byte[] decodeArray = Base64.decode(data.optString("image"),
                                    Base64.DEFAULT);
                            Bitmap bmp = BitmapFactory.decodeByteArray(decodeArray, 0, decodeArray.length);
                            view.showCaptcha(bmp);
                        } else {
                            view.showCaptchaError(result.getMessage());
                        }
                    }
                });
    }

    public void sendSms(String captcha, String phoneNumber, String token) {
        // A null captcha is replaced with EMPTY_VALUE so that the parameter always carries a
        // string.
        String code = captcha == null || captcha.isEmpty() ? EMPTY_VALUE : captcha;
        RequestBuilder.post().setUrl(SMS_URL).addBodyParam("device", AppContext.getInstance().getDevice())
                .addBodyParam("captcha_id", captchaId)
                .addBodyParam("captcha_code", code)
                .addBodyParam("phone", OpenApi.wrapBase64("TiXOU", phoneNumber))
                .executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> result) {
                        int code = result.getCode();
                        // Code 10211 is shown with the local phone-number error text instead of
                        // the server message; every other failure passes the server message
                        // through.
                        if (code == 200) {
                            view.onSmsSent();
                        } else if (code == 10211) {
                            view.showPhoneError(
                                    ResUtils.getString(ResUtils.stringId("m4399_ope_verify_sms_phone_number_err_text")));
                        } else {
                            view.showSmsError(result.getMessage());
                        }
                    }
                });
    }

    public interface SmsCaptchaView {
        void showCaptcha(Bitmap captcha);

        void showPhoneError(String error);

        void showCaptchaError(String error);

        void onSmsSent();

        void showSmsError(String error);
    }
}
