/*
 * Sends GET and POST requests with form-encoded parameters: get appends them to the URL and post
 * writes them as the body. request checks connectivity first and, if there is none, posts
 * requestNoConnect without starting a thread. Otherwise the work runs on a shared thread pool, and
 * exactly one of requestSuccess or requestFailure is posted to the main thread, never run on the
 * caller's stack.
 */
package com.synono.sdk.openapi.base.open.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The union SDK's HTTP client: requests run on a background thread and their outcome is handed to
 * the callback on the UI thread.
 */
public class BaseHttp {
    /**
     * A cached pool starts a new thread for each concurrent request, reuses idle ones, and has no
     * upper limit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public interface DataCallBack {
        /** HTTP 200, with the response body. */
        void requestSuccess(String data);

        /** Any other HTTP status (code), or -1 when the request could not be made. */
        void requestFailure(int code, String errorMsg);

        /** The device has no network. */
        void requestNoConnect(String debug, String fatal, String disconnectTip);
    }

    public static void get(String url, Map<String, String> params, Map<String, String> headers, DataCallBack callBack) {
        String query = encode(params);
        // Adds the query only when it is non-empty, using "&" if the URL already has "?". For
        // example, "a?x=1" with {y: 2} becomes "a?x=1&y=2", and "a" becomes "a?y=2".
        request("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, headers, callBack);
    }

    public static void post(String url, Map<String, String> params, Map<String, String> headers, DataCallBack callBack) {
        // With no params, encode gives "" rather than null, so a POST always sends a body and the
        // form Content-Type.
        request("POST", url, encode(params), headers, callBack);
    }

    static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    // Keys and values are URL-encoded in UTF-8 and joined in the map's iteration
                    // order; a null value becomes empty, so {a: "x y", b: null} gives "a=x+y&b=".
                    sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                } catch (Exception ignored) {
                }
            }
        }
        return sb.toString();
    }

    private static void request(String method, String url, String body, Map<String, String> headers, DataCallBack callBack) {
        if (!isConnected(JYSDK.getInstance().getApplicationBaseContext())) {
            // Posted rather than called directly, so this callback also runs on the main thread
            // after request returns; the url goes in the second argument.
            uiHandler.post(() -> callBack.requestNoConnect("no active network", url, "当前无网络连接"));
            return;
        }
        executor.execute(() -> {
            // Stays -1 if the request fails before a status is read, so such an exception ends in
            // requestFailure(-1, message).
            int code = -1;
            String result;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                // A connect or read timeout throws, and the outcome is reported through
                // requestFailure.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    // Set only when there is a body. It comes after the custom headers, so it
                    // overrides any Content-Type among them.
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                code = connection.getResponseCode();
                // For statuses of 400 or more the body comes from the error stream, which can be
                // null; the null check then leaves the result empty.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                }
                result = out.toString("UTF-8");
            } catch (Exception e) {
                // On an exception its text becomes the data, and code keeps the status if one was
                // already read.
                result = e.toString();
            }
            LogUtils.d(method + " " + url + " -> " + code);
            final int status = code;
            final String data = result;
            uiHandler.post(() -> {
                // Only exactly 200 counts as success; a 201 or 204 goes to requestFailure with its
                // body.
                if (status == HttpURLConnection.HTTP_OK) {
                    callBack.requestSuccess(data);
                } else {
                    callBack.requestFailure(status, data);
                }
            });
        });
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing ConnectivityManager and a missing active network both count as offline.
        return info != null && info.isConnected();
    }
}
