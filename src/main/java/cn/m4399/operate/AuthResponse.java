/*
 * Keeps the raw JSON passed to parse, and counts a response as successful only when the status is
 * 200 and the data is non-null.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseParser;

public class AuthResponse implements ResponseParser {

    public JSONObject json;

    @Override
    public void parse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public boolean isSuccess(int status, JSONObject data) {
        return status == 200 && data != null;
    }
}
