/*
 * Holds the result of one HTTP exchange: an internal status code where 0 means success, the raw
 * HTTP code in errorCode, the headers and the body bytes. The body is decoded as text with the
 * charset from the Content-Type header, and is turned into JSON only when cacheHit is set.
 * parseResult maps that JSON to a typed Result through a ResponseParser created from its class.
 * ERROR_MESSAGES turns nonzero status codes into localized messages.
 */
package cn.m4399.operate.support.network;

import android.text.TextUtils;

import cn.m4399.operate.Instances;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Registry;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    /**
     * The keys are the status codes HttpExecutor sets, each mapped to a string resource id.
     */
    public static final Registry<Integer, Integer> ERROR_MESSAGES = new Registry<Integer, Integer>()
            .put(181, ResUtils.stringId("m4399_network_error_auth_failure"))
            .put(182, ResUtils.stringId("m4399_network_error_client"))
            .put(184, ResUtils.stringId("m4399_network_error_no_connection"))
            .put(183, ResUtils.stringId("m4399_network_error_network"))
            .put(185, ResUtils.stringId("m4399_network_error_parse"))
            .put(186, ResUtils.stringId("m4399_network_error_server"))
            .put(187, ResUtils.stringId("m4399_network_error_timeout"));


    public int statusCode;
    public int errorCode;
    /**
     * HttpExecutor sets this on responses it completed, and getJson uses it as a gate.
     */
    public boolean cacheHit = false;
    public Map<String, String> headers;
    /**
     * This holds -1 when the server sent no length; getContentLength substitutes the body size.
     */
    public long contentLength = 0;

    /**
     * The body starts empty, so length checks and logging work on responses that never got one.
     */
    public byte[] body = new byte[0];

    public final int getStatusCode() {
        return statusCode;
    }

    public Response setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public Response setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public final byte[] getBody() {
        return body;
    }

    public final Map<String, String> getHeaders() {
        return headers;
    }

    public String getBodyString() {
        try {
            return body != null ? new String(body, getCharset()) : null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getJson() {
        if (!isCacheHit()) {
            return null;
        }

        try {
            return new JSONObject(getBodyString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The content length from the HTTP header, or the body size when the header gave -1.
     */
    public final long getContentLength() {
        // E.g. with no length header and a 512-byte body, this gives 512.
        return (contentLength == -1) ? body.length : contentLength;
    }

    /**
     * Returns a readable message for the status code.
     */
    public String getMessage() {
        if (statusCode == 0) {
            return "success";
        }

        // A status code with no entry uses the general network error string as its fallback; this
        // needs SdkContext's application context.
        return SdkContext.getAppContext().getString(ERROR_MESSAGES.get(statusCode, ResUtils.stringId("m4399_network_error_normal")));
    }


    public String getCharset() {
        String contentType = getContentType();
        if (contentType != null && !TextUtils.isEmpty(contentType)) {
            // E.g. "text/html; charset=ISO-8859-1" splits into "text/html" and "
            // charset=ISO-8859-1"; the second part, trimmed and split on '=', yields ISO-8859-1.
            // The name "charset" is matched case-sensitively, and no match means UTF-8.
            String[] params = contentType.split(";", 0);
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=", 0);
                if (pair.length == 2 && pair[0].equals("charset")) {
                    return pair[1];
                }
            }
        }
        return Charsets.UTF8;
    }

    private String getContentType() {
        if (headers != null) {
            // This is an exact-case map lookup, so a key stored as content-type is not found.
            String contentType = headers.get("Content-Type");
            if (!TextUtils.isEmpty(contentType)) {
                return contentType;
            }
        }
        return "";
    }

    public Response setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public boolean isCacheHit() {
        return cacheHit;
    }

    public Response setCacheHit(boolean cacheHit) {
        this.cacheHit = cacheHit;
        return this;
    }

    public Response setBody(byte[] bytes, long contentLength) {
        this.body = bytes;
        this.contentLength = contentLength;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "Response{" +
                "mStatusCode=" + statusCode +
                ", mHeaders=" + headers +
                ", mContentLength=" + contentLength +
                '}';
    }

    public <T extends ResponseParser> Result<T> parse(Class<T> target) {
        // The parser's success check receives the raw HTTP code, not the internal status.
        return parseResult(getErrorCode(), getJson(), target);
    }

    public static <T extends ResponseParser> Result<T> parseResult(int code, JSONObject response, Class<T> target) {
        T parser = Instances.create(target);
        if (parser == null || response == null) {
            // A parser that cannot be created, or a missing JSON body, yields code 188 with the
            // parse error message.
            return new Result<>(188, false, ResUtils.stringId("m4399_network_error_parse"));
        }

        if (!parser.isSuccess(code, response)) {
            String message = response.optString("message",
                    ResUtils.getString(ResUtils.stringId("m4399_network_error_normal")));
            // org.json's isNull is true for a missing key as well as for JSON null, so both give
            // 188; otherwise optInt reads the code, giving 0 if it is not a number.
            int userCode = !response.isNull("code") ?
                    response.optInt("code") : 188;
            return new Result<>(userCode, false, message);
        }

        JSONObject resultJson = response.optJSONObject("result");
        // E.g. {"code":200,"message":"ok","result":{"id":5}} hands {"id":5} to the parser and
        // returns Result(200, true, "ok", parser); without a result object, the whole response is
        // parsed.
        parser.parse(resultJson == null ? response : resultJson);

        String message = response.optString("message", "success");
        return new Result<>(response.optInt("code"), true, message, parser);
    }

    public void logResponse() {
        // Image bodies are not logged as text; only the header length and the actual byte count
        // are printed.
        if (getContentType().contains("image")) {
            Logger.e("\nResponse: %s, \n\tContent-length: %s(%s) \n\tHeaders:%s",
                    statusCode, contentLength, body.length, headers);
        } else {
            Logger.e("\nResponse: %s, \n\tContent-length: %s(%s) \n\tHeaders:%s \n\tBody: %s",
                    statusCode, contentLength, body.length,
                    headers, getBodyString());
        }
    }
}
