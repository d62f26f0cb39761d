/*
 * Sends a request described by a RequestBuilder through the shared Volley queue and reports the
 * outcome to a PayCallback as a Result holding a Response. ResultRequest takes the method, URL,
 * headers and body params from the builder, and its retry policy from NetworkConfig. Each parsed
 * reply stores the HTTP status as the error code and marks a 200 status as a cache hit, which
 * deliverResponse turns into SUCCESS.
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;

import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.Request;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ResultRequester {

    public void request(RequestBuilder request, PayCallback<Response> callback) {

        // Log the request, then queue it; the callback receives the raw response.
        request.log();
        NetworkConfig.requestQueue.add(new ResultRequest(request, callback));
    }

    public static class ResultRequest extends Request<Response> {

        public final RequestBuilder request;
        public final PayCallback<Response> listener;

        public ResultRequest(
                RequestBuilder request, PayCallback<Response> callback) {
            // Volley errors never reach deliverResponse; this listener converts them with
            // ApiRequester.parseError and reports them to the same callback.
            super(request.getMethodCode(), request.buildUrl(), new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    callback.onResult(new Result<>(ApiRequester.parseError(volleyError)));
                }
            });

            this.request = request;
            this.listener = callback;

            setRetryPolicy(NetworkConfig.retryPolicy);
        }

        @Override
        public synchronized void deliverResponse(Response response) {
            Result<Response> result;
            // The cache-hit flag is set only when the HTTP status was 200, so a 204 reply yields
            // FAILED with its Response still attached.
            if (response.isCacheHit()) {
                result = new Result<>(Result.SUCCESS, response);
            } else {
                result = new Result<>(Result.FAILED, response);
            }
            listener.onResult(result);
        }

        @Override
        public Map<String, String> getHeaders() {
            // Copying the map keeps changes to the returned map away from the builder's headers.
            return new HashMap<>(request.getHeaders());
        }

        @Override
        public Map<String, String> getParams() {
            return request.getBodyParams();
        }

        @Override
        public com.android.volley.Response<Response> parseNetworkResponse(NetworkResponse response) {
            Response result = new Response();
            // Volley parses only 2xx replies: statusCode 0 for success, errorCode the HTTP status.
            result.setStatusCode(0).setErrorCode(response.statusCode)
                    .setCacheHit(response.statusCode == HttpURLConnection.HTTP_OK)
                    .setHeaders(response.headers)
                    .setBody(response.data, response.data.length);
            result.logResponse();
            // The cache entry is derived from the reply headers.
            return com.android.volley.Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
