/*
 * Checks an SMS code against a phone number on the server and reports the outcome to a
 * PhoneValidateView. validatePhoneCode brackets the asynchronous request with showLoading and
 * hideLoading, so the view is in a loading state for the whole round trip.
 */
package cn.m4399.operate.account.verify;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.OpenApi;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.support.network.RequestBuilder;

public class PhoneValidatePresenter {
    public static final String VALIDATE_URL = "https://m.service.example/openapiv2/oauth-doPhoneValidate.html";
    public static final String VALIDATE_TYPE = "1";

    public final PhoneValidateView view;

    public PhoneValidatePresenter(PhoneValidateView view) {
        this.view = view;
    }

    public void validatePhoneCode(final String code, final String phone) {
        view.showLoading();
        // The phone number goes out wrapped by OpenApi.wrapBase64, while the SMS code is sent
        // exactly as typed.
        RequestBuilder.post().setUrl(VALIDATE_URL)
                .addBodyParam("device", AppContext.getInstance().getDevice())
                .addBodyParam("phone", OpenApi.wrapBase64("TiXOU", phone))
                .addBodyParam("sms_code", code)
                .executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> result) {
                        // Success here is code 200. The VerifyParams carry the plain phone number
                        // rather than the wrapped form, plus the code and VALIDATE_TYPE.
                        if (result.getCode() == 200) {
                            view.onVerifySuccess(new VerifyParams().put("phone", phone).put("sms_code", code)
                                    .put("type", VALIDATE_TYPE));
                        } else {
                            view.showError(result.getMessage());
                        }
                        // Runs after either branch, so the loading state is cleared on failure as
                        // well as on success.
                        view.hideLoading();
                    }
                });
    }

    public interface PhoneValidateView {
        void showLoading();

        void hideLoading();

        void onVerifySuccess(VerifyParams params);

        void showError(String error);
    }

}
