/*
 * A single callback for page load errors, given the failing url and a message.
 */
package cn.m4399.operate.support.component.webview;

/**
 * Told by AlWebView when a page fails to load (an error code or title, and a message).
 */
public interface LoadListener {
    void onLoadError(String url, String message);
}
