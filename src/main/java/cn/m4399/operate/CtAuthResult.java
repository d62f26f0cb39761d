/*
 * Parses the SDK's JSON answer into public fields in one static call and judges it. isSuccess()
 * looks only at the result code. isValid() also requires that the access code's lifetime, turned
 * into an absolute time during parsing, has not run out.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the CtAuth SDK (pre-login or auth page), parsed from its JSON: result 0 is success;
 * data carries the access code (and the auth code after the page), the masked number and how long
 * the access code lasts.
 */
public class CtAuthResult {
    public int code = -1;
    public String message;
    public String accessCode;
    public String authCode;
    public String number;
    public String operatorType;
    public long expiresAt;

    public static CtAuthResult parse(String json) {
        CtAuthResult r = new CtAuthResult();
        try {
            JSONObject o = new JSONObject(json);
            // A missing result, like bad JSON, leaves -1, so such answers never count as success.
            r.code = o.optInt("result", -1);
            r.message = o.optString("msg");
            JSONObject data = o.optJSONObject("data");
            if (data != null) {
                r.accessCode = data.optString("accessCode");
                r.authCode = data.optString("authCode");
                r.number = data.optString("number");
                r.operatorType = data.optString("operatorType");
                // expiredTime is in seconds and counted from parsing: 3600 keeps the answer valid
                // for an hour after parse, while a missing value makes it expire at once.
                r.expiresAt = System.currentTimeMillis() + data.optLong("expiredTime", 0) * 1000;
            }
        } catch (JSONException e) {
            r.message = e.getMessage();
        }
        return r;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isValid() {
        return isSuccess() && System.currentTimeMillis() < expiresAt;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Leaves out the access and auth codes.
        return "CtAuthResult{code=" + code + ", message='" + message + "', number='" + number
                + "', operatorType='" + operatorType + "'}";
    }
}
