package cn.m4399.operate.support.network;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;

import com.synono.sdk.core.channel.m4399.union.e1;
import com.synono.sdk.core.channel.m4399.union.t0;
import com.synono.sdk.core.channel.m4399.union.u1;
import com.synono.sdk.core.channel.m4399.union.w0;
import com.synono.sdk.core.channel.m4399.union.z0;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ResultRequester {

    public void request(RequestBuilder request, PayCallback<Response> callback) {

        // Log the request, then queue it; the callback receives the raw response.
        request.log();
        NetworkConfig.requestQueue.a(new ResultRequest(request, callback));
    }

    public static class ResultRequest extends w0<Response> {

        public final RequestBuilder request;
        public final PayCallback<Response> listener;

        public ResultRequest(
                RequestBuilder request, PayCallback<Response> callback) {
            super(request.getMethodCode(), request.buildUrl(), new z0.a_2() {
                @Override
                public void onErrorResponse(e1 volleyError) {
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
            if (response.isCacheHit()) {
                result = new Result<>(Result.SUCCESS, response);
            } else {
                result = new Result<>(Result.FAILED, response);
            }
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
        public z0<Response> parseNetworkResponse(t0 response) {
            Response result = new Response();
            result.setStatusCode(response.a)
                    .setCacheHit(response.a == HttpURLConnection.HTTP_OK)
                    .setHeaders(response.c)
                    .setBody(response.b, response.b.length);
            result.logResponse();
            return z0.a(result, u1.a(response));
        }
    }
}
