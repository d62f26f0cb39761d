package cn.m4399.operate.account.verify;

import cn.m4399.operate.Registry;

public class VerifyParams extends Registry<String, String> {
    @Override
    public VerifyParams put(String key, String value) {
        super.put(key, value);
        return this;
    }

    /** The verified values as one JSON text, the "captcha" the login requests resend. */
    public String getCaptcha() {
        return new org.json.JSONObject(toMap()).toString();
    }
}
