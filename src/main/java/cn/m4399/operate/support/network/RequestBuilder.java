/*
 * Collects the method, URL, query parameters, headers and body parameters for one HTTP request
 * through chained setters. The request then runs synchronously through HttpExecutor, or is handed
 * to ApiRequester or ResultRequester for asynchronous delivery. The map helpers putValue and
 * mergeMaps create maps lazily and are shared with RequestHeaders. executeAs runs the request and
 * passes the Response to its parse step to get a typed Result.
 */
package cn.m4399.operate.support.network;

import android.text.TextUtils;

import cn.m4399.operate.Logger;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestBuilder {

    /**
     * 45000 ms is 45 seconds for each timeout.
     */
    public static final int CONNECT_TIMEOUT_MS = 45000;
    public static final int READ_TIMEOUT_MS = 45000;

    public final HttpMethod method;
    public final RequestHeaders headers;
    public String url;
    public Map<String, String> params;
    public Map<String, String> bodyParams;

    public RequestBuilder(HttpMethod method) {
        this.method = method;
        // Every builder starts from the default headers, including User-Agent.
        this.headers = RequestHeaders.createDefault();
    }

    /**
     * Creates the map when it is null and returns it, so callers must store the result. An empty
     * key is dropped, and a null or empty value is stored as ""; e.g. ("uid", null) stores uid="".
     */
    public static Map<String, String> putValue(Map<String, String> map, String key, String value) {
        if (map == null) {
            map = new HashMap<>();
        }

        if (!TextUtils.isEmpty(key)) {
            map.put(key, TextUtils.isEmpty(value) ? "" : value);
        }
        return map;
    }

    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=" + Charsets.UTF8;
    }

    public static RequestBuilder get() {
        return new RequestBuilder(HttpMethod.GET);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(HttpMethod.POST);
    }

    public static RequestBuilder head() {
        return new RequestBuilder(HttpMethod.HEAD);
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder addParam(String key, String value) {
        this.params = putValue(params, key, value);
        return this;
    }

    public RequestBuilder addParams(Map<String, String> paramMap) {
        // Entries from paramMap overwrite existing keys with the same name.
        this.params = mergeMaps(this.params, paramMap);
        return this;
    }

    public RequestBuilder addHeader(String key, String value) {
        headers.addHeader(key, value);
        return this;
    }

    public RequestBuilder addHeaders(Map<String, String> headerMap) {
        headers.addHeaders(headerMap);
        return this;
    }

    public RequestBuilder setHeaders(RequestHeaders headers) {
        // Merges into the current headers instead of replacing them, so defaults such as
        // User-Agent stay unless overwritten.
        this.headers.addHeaders(headers.getHeaders());
        return this;
    }

    public String buildUrl() {
        return HttpMethod.buildUrl(url, params);
    }

    public RequestBuilder addBodyParam(String key, String value) {
        // Null values are skipped here, while an empty string is kept.
        if (!TextUtils.isEmpty(key) && value != null) {
            this.bodyParams = putValue(this.bodyParams, key, value);
        }
        return this;
    }

    public RequestBuilder addBodyParams(Map<String, String> paramMap) {
        this.bodyParams = mergeMaps(this.bodyParams, paramMap);
        return this;
    }

    /**
     * Empty values become "", digits-only values are written bare, and other values are quoted as
     * they are. E.g. {uid=123, name=bob} gives {"uid":123, "name":"bob"}, in HashMap iteration
     * order.
     */
    public static String toJsonBody(RequestBuilder builder) {
        Map<String, String> params = builder.getBodyParams();

        if (params == null) {
            return "{}";
        }

        Iterator<Map.Entry<String, String>> i = params.entrySet().iterator();
        if (!i.hasNext()) {
            return "{}";
        }

        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append('{');
        // The map is non-empty here, so the first next() is safe; the loop returns after the last
        // entry, so no separator trails it.
        for (; ; ) {
            Map.Entry<String, String> e = i.next();
            String value = e.getValue();
            if (TextUtils.isEmpty(value)) {
                value = "\"\"";
            } else if (!TextUtils.isDigitsOnly(value)) {
                value = "\"" + value + "\"";
            }

            bodyBuilder.append('"').append(e.getKey()).append('"')
                    .append(':').append(value);

            if (!i.hasNext()) {
                return bodyBuilder.append('}').toString();
            }

            bodyBuilder.append(',').append(' ');
        }
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    public Map<String, String> getHeaders() {
        return headers.getHeaders();
    }

    public int getMethodCode() {
        return method.code();
    }

    public static Map<String, String> mergeMaps(Map<String, String> original, Map<String, String> newMap) {
        if (original == null) {
            original = new HashMap<>();
        }

        if (newMap != null) {
            original.putAll(newMap);
        }

        return original;
    }

    /**
     * This blocks the calling thread for the whole exchange.
     */
    public <T extends ResponseParser> Result<T> executeAs(Class<T> target) {
        return execute().parse(target);
    }

    public Response execute() {
        return new HttpExecutor().execute(this);
    }

    public <T extends ResponseParser> void executeAsyncAs(Class<T> target, PayCallback<T> callback) {
        new ApiRequester().request(this, target, callback);
    }

    public void executeAsync(PayCallback<Response> pc) {
        new ResultRequester().request(this, pc);
    }

    public void log() {
        HashMap<String, String> headers = this.headers.getHeaders();
        // POST logs its body parameters through toJsonBody; other methods log only the URL and
        // headers.
        if (this.method.equals(HttpMethod.POST)) {
            String body = toJsonBody(this);
            Logger.e("\n%s %s\n \tHeaders:%s\n \tBody: %s", method.label, buildUrl(), headers, body);
        } else {
            Logger.e("\n%s %s\n \tHeaders:%s", method.label, buildUrl(), headers);
        }
    }
}
