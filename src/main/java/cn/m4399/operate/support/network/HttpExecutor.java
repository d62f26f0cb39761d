/*
 * Runs one blocking HTTP exchange described by a RequestBuilder and packs the outcome into a
 * Response. execute opens the connection through the builder's method and maps error statuses with
 * toErrorCode. It then copies the headers and reads the body only when hasResponseBody allows it.
 * A status code of 0 on the returned Response marks success, and any other value marks a failure.
 */
package cn.m4399.operate.support.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpExecutor {
    /**
     * The body is read in 16 KiB (16384-byte) chunks, but the whole body is still gathered in
     * memory.
     */
    public static final int BUFFER_SIZE = 16 * 1024;
    public static final int MIN_INFORMATIONAL_CODE = 100;

    public Response execute(RequestBuilder builder) {
        builder.log();

        HttpURLConnection connection = null;
        try {
            connection = builder.method.connect(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A connect exception is only printed, so it ends here like a null connection: status 184
        // and no response log.
        if (connection == null) {
            return new Response().setStatusCode(184);
        }

        Response response = new Response();
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            // Maps the HTTP status to an error code.
            int responseCode = connection.getResponseCode();
            int errorCode = toErrorCode(responseCode);
            if (errorCode != 0) {
                // HTTP errors return the code from toErrorCode as status and the raw code as
                // errorCode, with no headers or body; e.g. 404 gives 182 and 404.
                return response.setStatusCode(errorCode).setErrorCode(responseCode);
            }

            // Parse headers
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // The status line is wrapped by null key-value pair, remove it.
                if (entry.getKey() != null) {
                    // Only the first value of a repeated header is kept.
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            response.setHeaders(headers).setErrorCode(responseCode);

            // No body expected: report success with the headers only.
            if (!hasResponseBody(builder.getMethodCode(), responseCode)) {
                // cacheHit marks the response as usable; Response.getJson returns null without it.
                response.setStatusCode(0).setCacheHit(true);
                response.logResponse();

                return response;
            }

            inputStream = openStream(connection);
            if (inputStream == null) {
                // The headers are kept, but no body could be read.
                return response.setStatusCode(183);
            }

            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int count; (count = inputStream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, count);
            }
            // statusCode keeps its initial 0, which marks success; the length passed is -1 when
            // the server sent none.
            response.setBody(outputStream.toByteArray(), connection.getContentLength()).setCacheHit(true);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            response.setStatusCode(184);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            response.setStatusCode(187);
        } catch (IOException e) {
            e.printStackTrace();
            response.setStatusCode(185);
        } finally {
            // This also runs after the early returns above; a failure while closing is only
            // printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                connection.disconnect();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        response.logResponse();
        return response;
    }

    /**
     * -1 gives 183; 401 and 403 give 181 before the 4xx range rule; other 400–499 give 182;
     * 500–599 give 186; anything else, e.g. 200, 302 or 600, gives 0.
     */
    public static int toErrorCode(int code) {
        if (code == -1) {
            return 183;
        }
        // 验证错误
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
            return 181;
        }
        // 客户端错误
        if (code >= HttpURLConnection.HTTP_BAD_REQUEST && code <= 499) {
            return 182;
        }
        // 服务器错误
        if (code >= HttpURLConnection.HTTP_INTERNAL_ERROR && code <= 599) {
            return 186;
        }
        return 0;
    }

    /**
     * Checks whether the response has body.
     */
    public static boolean hasResponseBody(int requestMethod, int responseCode) {
        // E.g. GET with 200 is true, while GET with 304 or HEAD with 200 is false.
        return requestMethod != HttpMethod.HEAD.code()
                && !(MIN_INFORMATIONAL_CODE <= responseCode && responseCode < HttpURLConnection.HTTP_OK)
                && responseCode != HttpURLConnection.HTTP_NO_CONTENT
                && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    private InputStream openStream(HttpURLConnection connection) {
        InputStream stream;
        try {
            // If getInputStream throws, the error stream is used instead; null from both leads the
            // caller to status 183.
            stream = connection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            stream = connection.getErrorStream();
        }
        return stream;
    }

}
