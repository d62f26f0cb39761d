/*
 * Parses a pre-login JSON response into public fields and turns its relative expiry into an
 * absolute time, so isValid can tell whether the access code may still be used.
 */
package cn.m4399.operate.account.onekey.wo;

import org.json.JSONException;
import org.json.JSONObject;

public class WoPreLoginStatus {
    public static final int DEFAULT_EXPIRES_SECONDS = 180;

    /**
     * Starts non-zero, so a status that was never filled, or that failed to parse, is never valid.
     */
    public long resultCode = 80104;
    public String resultMsg;
    public String accessCode;
    public String mobile;
    public String traceId;
    public String operatorType;

    /**
     * Absolute expiry in epoch milliseconds; 0 until a response is parsed.
     */
    public long expiresAt;

    public static WoPreLoginStatus parse(String json) {
        WoPreLoginStatus status = new WoPreLoginStatus();
        try {
            JSONObject jsonObject = new JSONObject(json);
            status.resultCode = jsonObject.optLong("resultCode");
            status.resultMsg = jsonObject.optString("resultMsg");
            status.traceId = jsonObject.optString("traceId");
            status.operatorType = jsonObject.optString("operatorType");
            JSONObject resultData = jsonObject.optJSONObject("resultData");
            if (resultData != null) {
                status.accessCode = resultData.optString("accessCode");
                status.mobile = resultData.optString("mobile");
                // expires is in seconds and defaults to 180 when absent: expires 120 read at time
                // t gives t + 120000 ms.
                status.expiresAt = System.currentTimeMillis()
                        + resultData.optLong("expires", DEFAULT_EXPIRES_SECONDS) * 1000;
            } else {
                status.expiresAt = System.currentTimeMillis() + DEFAULT_EXPIRES_SECONDS * 1000L;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only the constructor can throw here, so on malformed JSON every field keeps its
            // default and resultMsg holds the parse error. Since expiresAt stays 0, isValid
            // returns false.
            status.resultMsg = e.getMessage();
        }

        return status;
    }

    @Override
    public String toString() {
        return "WoPreLoginStatus{"
                + "resultCode=" + resultCode
                + ", resultMsg='" + resultMsg + '\''
                + ", accessCode='" + accessCode + '\''
                + ", mobile='" + mobile + '\''
                + ", traceId='" + traceId + '\''
                + ", operatorType='" + operatorType + '\''
                + '}';
    }

    public boolean isValid() {
        return resultCode == 0 && System.currentTimeMillis() < expiresAt;
    }
}
