/*
 * Names three verbs, each with two values: code for the request library's method numbering and
 * label for HttpURLConnection. buildUrl and encode turn parameter maps into form-encoded query
 * strings. openConnection prepares a connection from a RequestBuilder's url, timeouts and headers,
 * and connect adds the POST body.
 */
package cn.m4399.operate.support.network;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The HTTP methods the request builders use. code() is Volley's Request.Method value (HEAD is 4,
 * which ApiRequester does not parse); label is the verb sent on a plain connection.
 */
public enum HttpMethod {
    GET(0, "GET"), POST(1, "POST"), HEAD(4, "HEAD");

    public final int code;
    public final String label;

    HttpMethod(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Returns the same value as the public code field.
     */
    public int code() {
        return code;
    }

    /** The url with the params appended as a form-encoded query. */
    public static String buildUrl(String url, Map<String, String> params) {
        String query = encode(params);
        // Null or empty params leave the url unchanged.
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                // Pairs come out in the map's iteration order.
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    // Keys and values are URL-encoded as UTF-8, with spaces as +. A null value
                    // becomes empty, so {a: null} gives "a=", while a null key makes URLEncoder
                    // throw NullPointerException.
                    sb.append(URLEncoder.encode(e.getKey(), Charsets.UTF8)).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), Charsets.UTF8));
                }
            } catch (UnsupportedEncodingException e) {
                // Turns the checked encoding exception into an unchecked one, so callers need not
                // declare it.
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    /** A connection set up for this request (method, timeouts, headers), not yet connected. */
    public HttpURLConnection openConnection(RequestBuilder builder) throws IOException {
        // The cast requires an http or https url; any other scheme fails with ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) new URL(builder.buildUrl()).openConnection();
        connection.setRequestMethod(label);
        connection.setConnectTimeout(RequestBuilder.CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(RequestBuilder.READ_TIMEOUT_MS);
        // Caching is turned off so every request goes to the server.
        connection.setUseCaches(false);
        for (Map.Entry<String, String> e : builder.getHeaders().entrySet()) {
            connection.setRequestProperty(e.getKey(), e.getValue());
        }
        // Nothing has been sent yet. The request goes out on the first call that needs the
        // connection, such as getOutputStream or getResponseCode.
        return connection;
    }

    /** Opens the connection and, for POST, writes the body params form-encoded. */
    public HttpURLConnection connect(RequestBuilder builder) throws IOException {
        HttpURLConnection connection = openConnection(builder);
        // Only POST writes a body; GET and HEAD get back the prepared connection as it is.
        if (this == POST) {
            byte[] body = encode(builder.getBodyParams()).getBytes(Charsets.UTF8);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", builder.getContentType());
            // try-with-resources closes the stream once the body is written. The caller then reads
            // the response from the returned connection.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return connection;
    }
}
