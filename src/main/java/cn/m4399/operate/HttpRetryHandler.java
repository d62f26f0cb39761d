/*
 * Decides whether the HTTP client should resend a request after an I/O error: before the third
 * execution it retries when the server sent no response, or when a socket or SSL error reports a
 * broken pipe.
 */
package cn.m4399.operate;

import java.io.IOException;
import java.net.SocketException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

public class HttpRetryHandler implements HttpRequestRetryHandler {

    public static final String DEFAULT_TAG = "";

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        // Apache HttpClient counts executions from 1, so stopping at 3 allows two retries.
        if (executionCount >= 3) {
            return false;
        }

        // retry if the server dropped connection on us.
        if (exception instanceof NoHttpResponseException) {
            return true;
        }

        return (exception instanceof SocketException
                || exception instanceof SSLException)
                && exception.getMessage() != null
                && exception.getMessage().contains("Broken pipe");
    }
}
