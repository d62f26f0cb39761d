/*
 * Holds the outcome of a token request and parses it from a JSON string with a top-level code and
 * message, plus an optional resultData object carrying the access token, trace id and expiry.
 */
package cn.m4399.operate.account.onekey.wo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联通登录结果
 */
public class WoLoginResult {
    /**
     * This default survives only when the string cannot be parsed; parsed JSON without resultCode
     * yields 0 from optLong.
     */
    public long resultCode = 80104;
    public String resultMsg;

    // resultData
    public String accessToken;
    public String traceId;
    public long expiresIn;

    @Override
    public String toString() {
        return "WoLoginResult{"
            + "resultCode=" + resultCode
            + ", resultMsg='" + resultMsg + '\''
            + ", accessToken='" + accessToken + '\''
            + ", traceId='" + traceId + '\''
            + ", expiresIn=" + expiresIn
            + '}';
    }

    public static WoLoginResult parse(String json) {
        WoLoginResult result = new WoLoginResult();
        try {
            JSONObject jsonObject = new JSONObject(json);
            result.resultCode = jsonObject.optLong("resultCode");
            result.resultMsg = jsonObject.optString("resultMsg");

            // Without resultData the token fields stay null and expiresIn stays 0.
            JSONObject resultData = jsonObject.optJSONObject("resultData");
            if (resultData != null) {
                result.accessToken = resultData.optString("access_token");
                result.traceId = resultData.optString("traceId");
                result.expiresIn = resultData.optLong("expires_in");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure the exception message becomes resultMsg, and the rest keep their
            // defaults.
            result.resultMsg = e.getMessage();
        }
        return result;
    }
}
