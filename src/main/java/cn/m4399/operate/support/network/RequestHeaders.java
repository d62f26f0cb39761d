/*
 * Wraps a mutable header map. createDefault fills it with a User-Agent made from the platform's
 * http.agent property, plus the SDK option's extra agent after a space when that option is set.
 */
package cn.m4399.operate.support.network;

import android.text.TextUtils;

import cn.m4399.operate.SdkContext;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaders {

    public HashMap<String, String> headers;

    public static RequestHeaders createDefault() {
        RequestHeaders headers = new RequestHeaders();
        headers.headers = new HashMap<>();

        String userAgent = System.getProperty("http.agent");
        String extraUserAgent = SdkContext.getOptions().userAgent;
        if (!TextUtils.isEmpty(extraUserAgent)) {
            userAgent += " " + extraUserAgent;
        }
        return headers.addHeader("User-Agent", userAgent);
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public RequestHeaders addHeader(String key, String value) {
        // Writes into the existing map in place and ignores putValue's return value, so the map
        // must already exist, as createDefault ensures.
        RequestBuilder.putValue(headers, key, value);
        return this;
    }

    public RequestHeaders addHeaders(Map<String, String> headerMap) {
        RequestBuilder.mergeMaps(headers, headerMap);
        return this;
    }
}
