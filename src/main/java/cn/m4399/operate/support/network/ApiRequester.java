package cn.m4399.operate.support.network;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;

import com.synono.sdk.core.channel.m4399.union.c1;
import com.synono.sdk.core.channel.m4399.union.d1;
import com.synono.sdk.core.channel.m4399.union.e1;
import com.synono.sdk.core.channel.m4399.union.i0;
import com.synono.sdk.core.channel.m4399.union.m0;
import com.synono.sdk.core.channel.m4399.union.s0;
import com.synono.sdk.core.channel.m4399.union.t0;
import com.synono.sdk.core.channel.m4399.union.u0;
import com.synono.sdk.core.channel.m4399.union.u1;
import com.synono.sdk.core.channel.m4399.union.v0;
import com.synono.sdk.core.channel.m4399.union.w0;
import com.synono.sdk.core.channel.m4399.union.z0;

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
        NetworkConfig.requestQueue.a(new JsonRequest<>(request, bodyType, callback));
    }

    public static class JsonRequest<T extends ResponseParser> extends w0<JSONObject> {

        public final Class<T> responseClass;
        public final RequestBuilder request;
        public final PayCallback<T> listener;

        public int statusCode;

        public JsonRequest(RequestBuilder request, Class<T> cls, PayCallback<T> callback) {
            super(request.getMethodCode(), request.buildUrl(), new z0.a_2() {
                @Override
                public void onErrorResponse(e1 volleyError) {
                    callback.onResult(new Result<>(parseError(volleyError)));
                }
            });

            this.request = request;
            this.responseClass = cls;
            this.listener = callback;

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
            return new HashMap<>(request.getHeaders());
        }

        @Override
        public Map<String, String> getParams() {
            return request.getBodyParams();
        }

        @Override
        public z0<JSONObject> parseNetworkResponse(t0 response) {
            try {
                String json;
                // Responses to method 4 are not parsed; treat them as an empty object.
                if (request.getMethodCode() == 4) {
                    json = "{}";
                } else {
                    json = new String(response.b,
                            u1.a(response.c, "UTF-8"));
                }
                Logger.debug("\nResponse: %s, \n\tContent-length: %s \n\tHeaders:%s \n\tBody: %s",
                        response.a, json.length(), response.c, json);
                statusCode = response.a;
                return z0.a(new JSONObject(json),
                        u1.a(response));
            } catch (UnsupportedEncodingException e) {
                return z0.a(new v0(e));
            } catch (JSONException je) {
                return z0.a(new v0(je));
            }
        }
    }

    public static Result<?> parseError(e1 error) {

        error.printStackTrace();

        // Log the details of the failed response, if there is one.
        if (null != error.a) {
            try {
                String body;
                body = new String(error.a.b,
                        u1.a(error.a.c, "UTF-8"));
                Logger.debug("\nVolleyError: %s, \n\tContent-length: %s \n\tNetworkTime(ms): %s" +
                                " \n\tHeaders:%s \n\tBody: %s",
                        error.a.a, body.length(), error.a(), error.a.c, body);
            } catch (Exception ignore) {
            }
        } else {
            Logger.debug("VolleyError: NetworkTime %s ms", error.a());
        }

        if (error instanceof i0) {
            return new Result<>(181,
                    false, ResUtils.stringId("m4399_network_error_auth_failure"));
        }

        if (error instanceof m0) {
            return new Result<>(182,
                    false, ResUtils.stringId("m4399_network_error_client"));
        }

        if (error instanceof u0) {
            return new Result<>(184,
                    false, ResUtils.stringId("m4399_network_error_no_connection"));
        }

        if (error instanceof s0) {
            return new Result<>(183,
                    false, ResUtils.stringId("m4399_network_error_network"));
        }

        if (error instanceof v0) {
            return new Result<>(185,
                    false, ResUtils.stringId("m4399_network_error_parse"));
        }

        if (error instanceof c1) {
            return new Result<>(186,
                    false, ResUtils.stringId("m4399_network_error_server"));
        }

        if (error instanceof d1) {
            return new Result<>(187,
                    false, ResUtils.stringId("m4399_network_error_timeout"));
        }

        return new Result<>(188,
                false, ResUtils.stringId("m4399_network_error_normal"));
    }
}
