/*
 * Wraps a platform WebView, inflated from a layout resource into this RelativeLayout, and
 * configures its settings. It installs an AlWebViewClient and an AlWebChromeClient that report
 * progress, page titles, errors and timeouts back through this view's public fields. Callers start
 * a page with load or loadWithHeaders. These record currentUrl and the LoadListener and hand the
 * UrlInterceptors to the client before loading, and the clients read those fields while the page
 * runs. callJs builds javascript: URLs that call global functions in the page. Detaching from the
 * window runs release, which nulls webViewClient, so load and loadWithHeaders need
 * setWebViewClient first after that.
 */
package cn.m4399.operate.support.component.webview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.DownloadManager;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.support.component.progress.SmoothProgressBar;

import java.util.HashMap;
import java.util.Map;

public class AlWebView extends RelativeLayout {

    public static final String BLANK_URL = "about:blank";
    /**
     * Found by id during construction and never reassigned, so every delegating method can use it
     * without a null check.
     */
    public WebView webView;
    /**
     * Holds the interceptors and the load timeout for the current load. release sets it to null.
     */
    public AlWebViewClient webViewClient;
    /**
     * Entry URL of the last load call. The client clears history when this page finishes,
     * canGoBackFrom treats it as the start of navigation, and title errors report it.
     */
    public String currentUrl;
    /**
     * Receives onLoadError from error titles, WebView errors and timeouts. While it is null, none
     * of these are reported and the error page is not replaced by a blank one.
     */
    public LoadListener loadListener;
    /**
     * Used by the client for .apk links. When it is null, the client creates a new DownloadManager
     * for each such link.
     */
    public DownloadManager downloader;

    public AlWebView(Context context) {
        super(context);
        init(context);
    }

    public AlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout's children here. This must come
        // before initWebView, which looks the WebView up by id.
        LayoutInflater.from(context).inflate(ResUtils.getLayoutId("m4399_ope_support_webview_layout"), this);
        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(ResUtils.getId("m4399_native_webview"));
        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the key-down of Back, and only when there is history and a
                // network. Otherwise it returns false, so the host receives the Back key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && getWebView(AlWebView.this).canGoBack() && ActivityUtils.isNetworkAvailable()) {
                    getWebView(AlWebView.this).goBack();
                    return true;
                }
                return false;
            }
        });
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Kept in a field rather than only passed to the WebView, so load can later hand
        // interceptors to the same client.
        webViewClient = new AlWebViewClient(getContext(), this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new AlWebChromeClient(this));

        applySettings();
    }

    public static WebView getWebView(AlWebView alWebView) {
        return alWebView.webView;
    }

    /**
     * Appends the token after one space. For example, "Mozilla/5.0 A" plus "X/1" gives
     * "Mozilla/5.0 A X/1". Empty input is ignored, and an empty current agent is replaced
     * outright.
     */
    public void appendUserAgent(String userAgent) {
        if (!TextUtils.isEmpty(userAgent)) {
            String oldUserAgent = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(TextUtils.isEmpty(oldUserAgent) ? userAgent :
                    oldUserAgent + " " + userAgent);
        }
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrlClearingHistory(String url) {
        webView.loadUrl(url);
        // History is cleared 1000 ms after the load is requested, not immediately. A Back press
        // within that second still sees the older entries.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getWebView(AlWebView.this).clearHistory();
            }
        }, 1000);
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    public String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs on every detach, so a detached view no longer delivers callbacks to its listener.
        release();
    }

    public void setDownloader(DownloadManager downloader) {
        // The same object serves as the WebView's download listener and as the client's handler
        // for .apk links.
        webView.setDownloadListener(downloader);
        this.downloader = downloader;
    }

    public void setWebChromeClient(WebChromeClient client) {
        // Replaces the AlWebChromeClient installed at construction. Progress-bar updates and
        // title-based error detection then depend on the client given here, for example a
        // FileChooseWebChromeClient.
        webView.setWebChromeClient(client);
    }

    public void setWebViewClient(AlWebViewClient client) {
        // The field is updated too, so load, the interceptors and release reach the new client.
        this.webViewClient = client;
        webView.setWebViewClient(webViewClient);
    }

    public void load(String url, LoadListener listener,
                     UrlInterceptor... interceptor) {
        currentUrl = url;
        loadListener = listener;
        // Setting interceptors also resets the client's intercepted flag, so every load starts
        // with all interceptors active.
        webViewClient.setInterceptors(interceptor);
        webView.loadUrl(url, new HashMap<String, String>());
    }

    public void loadWithHeaders(String url, Map<String, String> headers,
                                LoadListener listener, UrlInterceptor... interceptor) {
        currentUrl = url;
        loadListener = listener;
        webViewClient.setInterceptors(interceptor);
        webView.loadUrl(url, headers);
    }

    public void addJsInterface(Object o, String name) {
        webView.addJavascriptInterface(o, name);
    }

    public void callJs(String method, Object... args) {
        // Example: callJs("f", 1, null, "a'b") produces javascript:window.f(1,undefined,'a\'b');
        // and callJs("f") produces javascript:window.f();.
        String params = "";
        if (args != null && args.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (Object arg : args) {
                if (arg == null) {
                    arg = "undefined";
                } else if (!(arg instanceof Number)) {
                    arg = "'" + escapeJs(String.valueOf(arg)) + "'";
                }
                if (sb.length() > 0) {
                    sb.append(",").append(arg);
                } else {
                    sb.append(arg);
                }
            }
            params = sb.toString();
            webView.loadUrl(String.format("javascript:window.%s(%s);", method, params));
        } else {
            webView.loadUrl(String.format("javascript:window.%s();", method));
        }
    }

    /**
     * Escapes the characters that would end the single-quoted literal or break its line. This
     * includes U+2028 and U+2029, which JavaScript treats as line terminators.
     */
    private static String escapeJs(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    public void goBack() {
        webView.goBack();
    }

    public boolean canGoBackFrom(String url) {
        // False for the blank page and for the entry page, whose history the client clears when it
        // finishes. A null url throws.
        return !url.equals(BLANK_URL) && !url.equals(currentUrl) &&
                webView.canGoBack();
    }

    private void applySettings() {
        WebSettings ws = webView.getSettings();

        // JavaScript must be on for callJs and addJsInterface to work.
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(true);
        ws.setDomStorageEnabled(true);

        //网页自适应屏幕大小
        ws.setUseWideViewPort(true);

        //取消缓存
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //禁止保存密码
        ws.setSavePassword(false);
        ws.setSaveFormData(false);

        // Enable mixed content matter:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Enable image loading:
        ws.setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= 19);

        // Adds the SDK-configured token to the platform user agent.
        appendUserAgent(SdkContext.getOptions().userAgent);
    }

    public void clearData() {
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);

        // CookieManager is a process-wide singleton, so this removes cookies for every WebView in
        // the app, not only this one.
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.removeSessionCookie();
        cm.removeAllCookie();
    }

    public void release() {
        // Plain clients are swapped in so later WebView callbacks no longer reach this view or its
        // listener.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        if (webViewClient != null) {
            // The client cancels its timeout and drops its references to this view and its
            // context.
            webViewClient.release();
            webViewClient = null;
        }
        loadListener = null;
    }

    /**
     * Moves the progress bar with load progress and treats a page title containing a configured
     * error phrase as a load failure.
     */
    public static class AlWebChromeClient extends WebChromeClient {

        public final AlWebView mAlWebView;
        /**
         * Loaded from resources on first use and then reused for the life of this client.
         */
        public String[] mErrorTitle;

        public AlWebChromeClient(AlWebView alWebView) {
            mAlWebView = alWebView;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ((SmoothProgressBar) mAlWebView.findViewById(ResUtils.getId("m4399_smooth_progress_bar")))
                    .changeProgress(newProgress, true);

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            Logger.log("onReceivedTitle: %s, %s", title, mAlWebView.currentUrl);
            if (mAlWebView.loadListener != null && title != null) {
                for (String item : errorTitles()) {
                    // Matching is by substring, so an entry only has to appear somewhere in the
                    // title.
                    if (title.contains(item)) {
                        mAlWebView.loadListener.onLoadError(mAlWebView.currentUrl, title);
                        // Show a blank page instead of the error page.
                        view.loadUrl(BLANK_URL);
                    }
                }
            }
        }

        private String[] errorTitles() {
            if (mErrorTitle == null) {
                mErrorTitle = ResUtils.getResources().getStringArray(ResUtils.getArrayId("m4399_webview_error_titles"));
            }
            return mErrorTitle;
        }
    }
}
