/*
 * Maps the server's verification reply onto one of the TYPE_ constants and keeps the url, ab_id
 * and message that VerifyDialogFactory needs. Server codes and constants differ: server 2 becomes
 * TYPE_SM_VERIFY (4), and server 3 becomes TYPE_MESSAGE (5).
 */
package cn.m4399.operate.account.verify;

import org.json.JSONObject;

public class VerifyModel {
    public static final int TYPE_SMS_VERIFY = 1;
    public static final int TYPE_CAPTCHA_CLICK = 2;
    public static final int TYPE_CAPTCHA_GET = 3;
    public static final int TYPE_SM_VERIFY = 4;
    public static final int TYPE_MESSAGE = 5;

    public int type;
    public String url;
    public String abId;
    public String message;

    public void parse(JSONObject data, String message) {
        this.message = message;
        url = data.optString("url");
        abId = data.optString("ab_id");
        // optInt yields 0 when "type" is absent, so a reply without it is treated as a captcha
        // type.
        int code = data.optInt("type");
        if (code == 0) {
            // Example: type 0 with a url containing click-get.html gives TYPE_CAPTCHA_GET; type 0
            // with any other url gives TYPE_CAPTCHA_CLICK.
            if (url.contains("click-get.html")) {
                this.type = TYPE_CAPTCHA_GET;
            } else {
                this.type = TYPE_CAPTCHA_CLICK;
            }
        } else if (code == 1) {
            this.type = TYPE_SMS_VERIFY;
        } else if (code == 2) {
            this.type = TYPE_SM_VERIFY;
        } else if (code == 3) {
            this.type = TYPE_MESSAGE;
        } else {
            // Unrecognised codes fall back to SMS verification, the same as code 1.
            this.type = TYPE_SMS_VERIFY;
        }
    }

    @Override
    public String toString() {
        return "VerifyModel{" +
                "type=" + type +
                ", api='" + url + '\'' +
                ", abId='" + abId + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
