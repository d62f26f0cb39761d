/*
 * Sends HTTP requests through a shared Volley queue and turns each reply into a typed Result for a
 * PayCallback. request logs the RequestBuilder and queues a JsonRequest. Volley then calls
 * getHeaders and getParams to build the call, parseNetworkResponse on the reply, and
 * deliverResponse with the parsed JSON. Any network or parse failure reaches the error listener,
 * where the static parseError logs the details and maps the Volley error type to a failed Result
 * with its own code and message resource. The queue and retry policy come from NetworkConfig and
 * are shared by every request.
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;

import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.ParseError;
import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class help to request and receive the response specifications.
 */
public class ApiRequester {

    public <T extends ResponseParser> void request(
            RequestBuilder request, Class<T> bodyType, PayCallback<T> callback) {

        // Log the request, then queue it; the callback receives the parsed result.
        request.log();
        NetworkConfig.requestQueue.add(new JsonRequest<>(request, bodyType, callback));
    }

    /**
     * Volley request whose parsed value is a plain JSONObject; the conversion into T happens only
     * at delivery, through Response.parseResult with the stored class.
     */
    public static class JsonRequest<T extends ResponseParser> extends Request<JSONObject> {

        public final Class<T> responseClass;
        public final RequestBuilder request;
        public final PayCallback<T> listener;

        /**
         * Written in parseNetworkResponse and read in deliverResponse, which Volley calls only
         * after parsing succeeds; when parsing fails the error listener runs instead and this
         * value is never used.
         */
        public int statusCode;

        public JsonRequest(RequestBuilder request, Class<T> cls, PayCallback<T> callback) {
            super(request.getMethodCode(), request.buildUrl(), new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The callback parameter is captured here because instance fields cannot be
                    // used inside the super call; every VolleyError becomes a failed Result built
                    // by parseError.
                    callback.onResult(new Result<>(parseError(volleyError)));
                }
            });

            this.request = request;
            this.responseClass = cls;
            this.listener = callback;

            // Every request gets the same shared retry policy from NetworkConfig.
            setRetryPolicy(NetworkConfig.retryPolicy);
        }

        @Override
        public synchronized void deliverResponse(JSONObject response) {
            if (null == listener) {
                return;
            }
            Result<T> result = Response.parseResult(statusCode, response, responseClass);
            listener.onResult(result);
        }

        @Override
        public Map<String, String> getHeaders() {
            // Returns a new map on each call, so changes to it stay out of the map the builder
            // returned.
            return new HashMap<>(request.getHeaders());
        }

        @Override
        public Map<String, String> getParams() {
            return request.getBodyParams();
        }

        @Override
        public com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String json;
                // Responses to HEAD requests are not parsed; treat them as an empty object.
                if (request.getMethodCode() == HttpMethod.HEAD.code()) {
                    json = "{}";
                } else {
                    // parseCharset takes the charset from the Content-Type header and falls back
                    // to UTF-8 when none is given.
                    json = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                }
                Logger.debug("\nResponse: %s, \n\tContent-length: %s \n\tHeaders:%s \n\tBody: %s",
                        response.statusCode, json.length(), response.headers, json);
                statusCode = response.statusCode;
                // Invalid JSON throws JSONException here and becomes a ParseError; Volley then
                // calls the error listener, so the caller receives code 185 instead of a delivery.
                return com.android.volley.Response.success(new JSONObject(json),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return com.android.volley.Response.error(new ParseError(e));
            } catch (JSONException je) {
                return com.android.volley.Response.error(new ParseError(je));
            }
        }
    }

    /**
     * Maps a Volley failure to a failed Result; JsonRequest and ResultRequester both use it. The
     * type checks run in order and the first match wins, so subclasses must stay ahead of their
     * parents: in Volley NoConnectionError extends NetworkError and ClientError extends
     * ServerError. For example a NoConnectionError gives 184, not 183, a ClientError gives 182,
     * not 186, and a plain VolleyError falls through to 188.
     */
    public static Result<?> parseError(VolleyError error) {

        error.printStackTrace();

        // Log the details of the failed response, if there is one.
        if (null != error.networkResponse) {
            try {
                String body;
                // Any decoding or logging failure is swallowed so that it never stops the mapping
                // below.
                body = new String(error.networkResponse.data,
                        HttpHeaderParser.parseCharset(error.networkResponse.headers, "UTF-8"));
                Logger.debug("\nVolleyError: %s, \n\tContent-length: %s \n\tNetworkTime(ms): %s" +
                                " \n\tHeaders:%s \n\tBody: %s",
                        error.networkResponse.statusCode, body.length(), error.getNetworkTimeMs(), error.networkResponse.headers, body);
            } catch (Exception ignore) {
            }
        } else {
            Logger.debug("VolleyError: NetworkTime %s ms", error.getNetworkTimeMs());
        }

        if (error instanceof AuthFailureError) {
            return new Result<>(181,
                    false, ResUtils.stringId("m4399_network_error_auth_failure"));
        }

        if (error instanceof ClientError) {
            return new Result<>(182,
                    false, ResUtils.stringId("m4399_network_error_client"));
        }

        if (error instanceof NoConnectionError) {
            return new Result<>(184,
                    false, ResUtils.stringId("m4399_network_error_no_connection"));
        }

        if (error instanceof NetworkError) {
            return new Result<>(183,
                    false, ResUtils.stringId("m4399_network_error_network"));
        }

        if (error instanceof ParseError) {
            return new Result<>(185,
                    false, ResUtils.stringId("m4399_network_error_parse"));
        }

        if (error instanceof ServerError) {
            return new Result<>(186,
                    false, ResUtils.stringId("m4399_network_error_server"));
        }

        if (error instanceof TimeoutError) {
            return new Result<>(187,
                    false, ResUtils.stringId("m4399_network_error_timeout"));
        }

        return new Result<>(188,
                false, ResUtils.stringId("m4399_network_error_normal"));
    }
}
