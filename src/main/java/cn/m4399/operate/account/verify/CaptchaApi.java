/*
 * Talks to the captcha server for the slider flow. loadCaptcha fetches and parses a
 * CaptchaResponse, keeps it and hands it to the callback. verifyPosition encrypts the chosen x
 * offset and sends it with the kept captchaId, turning a pass into VerifyParams. The stored
 * captchaResponse is the only shared state, so verifyPosition must follow a successful
 * loadCaptcha, and each reload replaces the id that later checks send. Both requests are
 * asynchronous and report only through CaptchaApiCallback.
 */
package cn.m4399.operate.account.verify;

import android.util.Base64;

import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.support.network.RequestBuilder;

import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 滑动块验证组件。
 * <p>
 * 该组件加载验证码滑块验证图片并与其进行交互，在用户完成验证之后进行校验。
 * 其生命周期和界面的实现 {@link BlockVerifyDialog} 一致。
 */
public class CaptchaApi {
    private static final String BASE_URL = "https://captcha-api.example/";
    private static final String VALIDATE_URL =
            "https://captcha-api.example/openapiv2/oauth-validateCaptchaToken.html";
    private static final String CHECK_URL = "https://captcha-api.example/captcha/jigsaw-check.html";
    private static final String TYPE_BLOCK = "0";
    /**
     * Receives every outcome of both requests; this class holds no view references itself.
     */
    private final CaptchaApiCallback dialog;

    private CaptchaResponse captchaResponse;

    public CaptchaApi(CaptchaApiCallback dialog) {
        this.dialog = dialog;
    }

    /**
     * 加载验证码图片并进行显示。
     *
     * @param url 加载验证码图片地址
     */
    public void loadCaptcha(String url) {
        RequestBuilder.get().setUrl(url).executeAsyncAs(CaptchaResponse.class,
                new PayCallback<CaptchaResponse>() {
                    @Override
                    public void onResult(Result<CaptchaResponse> result) {
                        if (result.isSuccess()) {
                            captchaResponse = result.getData();
                            dialog.onCaptchaLoaded(captchaResponse);
                        } else {
                            // A failed load leaves the previous captchaResponse in place, so its
                            // captchaId is still the one verifyPosition would send.
                            dialog.onError(result.getMessage());
                        }
                    }
                });
    }

    /**
     * 将所选的位置进行加密处理并发送到服务器进行验证。
     */
    public void verifyPosition(int x) {
        // Example: x = 42 becomes the 8-character text {"x":42}; Locale.US keeps the digits ASCII
        // whatever the device locale is.
        String coords = encrypt(String.format(Locale.US, "{\"x\":%d}", x));
        // Base64.DEFAULT wraps its output with line breaks, including a trailing one, and they are
        // removed so the value is sent as one query parameter.
        coords = coords.replace("\n", "");
        RequestBuilder.get().setUrl(CHECK_URL)
                .addParam("refer", "sdk")
                .addParam("captchaId", captchaResponse.captchaId)
                .addParam("v", coords)
                .executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
                    @Override
                    public void onResult(Result<AuthResponse> result) {
                        // Only code 100 counts as a pass; the token from the response JSON, the
                        // captchaId of the loaded image and type 0 make up the parameters handed
                        // to the dialog.
                        if (result.getCode() == 100) {
                            JSONObject object = result.getData().getJson();
                            VerifyParams params = new VerifyParams()
                                    .put("v_token", object.optString("token"))
                                    .put("captcha_id", captchaResponse.captchaId)
                                    .put("type", TYPE_BLOCK);
                            dialog.onVerified(params);
                        } else {
                            // Every other code goes to onLoadError with the server's message.
                            dialog.onLoadError(result.getMessage());
                        }
                    }
                });
    }

    /**
     * 加密数据到服务端验证
     */
    private String encrypt(String data) {
        // The 16-byte digest makes this AES-128 in CBC mode with a fixed 16-byte IV. PKCS5 padding
        // rounds the plaintext up to whole 16-byte blocks: the 8-byte {"x":42} becomes one 16-byte
        // block, which is 24 Base64 characters before line breaks are removed.
        byte[] encrypted = data.getBytes();
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update("YOUR_KEY_SEED".getBytes("utf-8"));
            // 用 MD5 计算密钥
            byte[] digest = mdInst.digest();
            // MD5 后的长度是 16，因此只能使用长度为 16 的密码连接。
            SecretKeySpec key = new SecretKeySpec(digest, "AES");
            // IV 必须是 16 字节长
            IvParameterSpec iv = new IvParameterSpec("YOUR_16_BYTE_IV_".getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            encrypted = cipher.doFinal(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    /**
     * onError carries image-load failures and onLoadError carries failed position checks.
     */
    public interface CaptchaApiCallback {
        void onCaptchaLoaded(CaptchaResponse response);

        void onVerified(VerifyParams params);

        void onError(String message);

        void onLoadError(String message);
    }
}
