/*
 * Drives a click captcha: loadCaptcha fetches an image and a prompt, and submitClicks sends back
 * the points the user tapped. Both requests run asynchronously through RequestBuilder and report
 * only through the ClickVerifyPresenterView callbacks. captchaId is the state the two steps share:
 * loadCaptcha stores it from the server reply and submitClicks sends it back, so a successful load
 * has to come before a submit.
 */
package cn.m4399.operate.account.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Pair;

import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.List;

import org.json.JSONObject;

public class ClickVerifyPresenter {
    public static final String BASE_URL = "https://m.service.example/";
    public static final String CLICK_CHECK_URL = BASE_URL + "captcha/click-check.html";

    public String captchaId;
    public final ClickVerifyPresenterView view;

    public ClickVerifyPresenter(ClickVerifyPresenterView view) {
        this.view = view;
    }

    public void loadCaptcha(String url) {
        RequestBuilder.get().setUrl(url).executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
            @Override
            public void onResult(Result<AuthResponse> result) {
                // Code 100 marks success for both requests in this class; any other code passes
                // the server message to showLoadError.
                if (result.getCode() == 100) {
                    JSONObject data = result.getData().getJson();

                    // The image arrives as Base64 text in "img"; it is decoded to bytes and then
                    // to a Bitmap, while the server's "text" is inserted into a local format
                    // string to build the prompt shown with it.
                    byte[] decodeArray = Base64.decode(data.optString("img"), Base64.DEFAULT);
                    Bitmap bmp = BitmapFactory.decodeByteArray(decodeArray, 0, decodeArray.length);
                    // Kept for submitClicks, which must send the id of the captcha currently on
                    // screen.
                    captchaId = data.optString("captchaId");
                    String tips = ResUtils.format(ResUtils.stringId("m4399_ope_verify_click_captcha_text"), data.optString("text"));
                    view.showCaptcha(bmp, tips);
                } else {
                    view.showLoadError(result.getMessage());
                }
            }
        });
    }

    /**
     * @param selected the clicked points
     */
    public void submitClicks(List<Pair<Integer, Integer>> selected) {
        // The clicked points travel as the JSON text from buildClickPayload in parameter "v",
        // together with the captcha id stored by the last load.
        RequestBuilder.get().setUrl(CLICK_CHECK_URL).addParam("refer", "sdk")
                .addParam("captchaId", captchaId)
                .addParam("v", buildClickPayload(selected))
                .executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> result) {
                        if (result.getCode() == 100) {
                            JSONObject data = result.getData().getJson();
                            // On success the server token is bundled with the captcha id and type
                            // "0" for the caller to pass on.
                            view.onVerifySuccess(new VerifyParams()
                                    .put("v_token", data.optString("token"))
                                    .put("captcha_id", captchaId)
                                    .put("type", "0"));
                        } else {
                            view.showVerifyError(result.getMessage());
                        }
                    }
                });
    }

    /**
     * Builds the JSON payload of the clicked points; the last comma is dropped before closing.
     */
    private String buildClickPayload(List<Pair<Integer, Integer>> selected) {
        // The w and h values are fixed and are sent unchanged with every payload.
        StringBuilder payload = new StringBuilder(
                "{\"w\":544,\"h\":306,\"c\":[");
        for (Pair<Integer, Integer> xy : selected) {
            payload.append("{\"x\":").append(xy.first).append(",\"y\":").append(xy.second)
                    .append("},");
        }
        // Example: points (10,20) and (30,40) leave the builder ending in
        // {"x":10,"y":20},{"x":30,"y":40}, after the loop; the comma found here trails the last
        // point, and removing it before appending "]}" yields
        // {"w":544,"h":306,"c":[{"x":10,"y":20},{"x":30,"y":40}]}.
        int start = payload.lastIndexOf(",");
        payload.replace(start, start + 1, "");
        return payload.append("]}").toString();
    }

    /**
     * Callbacks driven by the request results: each load ends in showCaptcha or showLoadError, and
     * each submit ends in onVerifySuccess or showVerifyError.
     */
    public interface ClickVerifyPresenterView {
        void showCaptcha(Bitmap bmp, String text);

        void onVerifySuccess(VerifyParams verifyParams);

        void showLoadError(String error);

        void showVerifyError(String error);
    }
}
