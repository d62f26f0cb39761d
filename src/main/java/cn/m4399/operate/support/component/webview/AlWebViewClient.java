/*
 * Routes every navigation of the wrapped WebView through SMS handling, .apk download and the
 * caller's UrlInterceptors. It also turns WebView errors, SSL errors and slow loads into
 * LoadListener callbacks on the owning AlWebView. Three pieces of state are shared across
 * callbacks. lastUrl is set on each page start. The intercepted flag turns all interceptors off
 * once one returns true. A LoadTimeoutTask is rescheduled on each page start and disarmed when a
 * page finishes. When an interceptor matches, the timeout task is cancelled and discarded, so
 * later loads on this client have no timeout. release nulls alWebView, which the callbacks
 * dereference, so it must be the last call.
 */
package cn.m4399.operate.support.component.webview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.DeviceInfo3;
import cn.m4399.operate.DownloadManager;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;

public class AlWebViewClient extends WebViewClient {

    /**
     * A page that neither finishes nor is replaced by another start within 30 000 ms is reported
     * as timed out.
     */
    public static final long TIMEOUT_MS = 30000L;
    /**
     * Set to null after an interceptor matches or after release. Every use checks for null.
     */
    public LoadTimeoutTask timeoutTask;
    public UrlInterceptor[] interceptors;
    public AlWebView alWebView;
    public Context context;
    /**
     * True once an interceptor's shouldIntercept returns true. It stays true until setInterceptors
     * runs again.
     */
    public boolean intercepted;
    /**
     * URL of the most recent page start. The timeout fires only if its pending URL still equals
     * this.
     */
    public String lastUrl;

    public AlWebViewClient(Context context, AlWebView alWebView) {
        this.alWebView = alWebView;
        this.context = context;
        this.timeoutTask = new LoadTimeoutTask();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.log("++++++  onPageFinished: %s", url);

        // On platforms where applySettings left image loading off, it is turned on after the first
        // page finishes.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }

        if (timeoutTask != null) {
            // Emptying pendingUrl makes the pending run do nothing without removing it from the
            // handler.
            timeoutTask.pendingUrl = "";
        }
        view.requestFocus();

        if (url.equals(alWebView.currentUrl)) {
            // Clearing history at the entry page stops Back from returning to pages shown before
            // load, such as the blank page.
            view.clearHistory();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.log(">>>>>>  onPageStarted : %s", url);

        lastUrl = url;
        // Loads started with loadUrl do not pass through shouldOverrideUrlLoading, so the first
        // page of a load can only be intercepted here. An intercepted start schedules no timeout.
        if (interceptUrl(view, url)) return;

        if (timeoutTask != null) {
            timeoutTask.schedule(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.log("======  onReceivedError: %s, %s", description, failingUrl);

        // A failing URL that an interceptor matches goes to that interceptor instead of being
        // reported as an error.
        if (interceptUrl(view, failingUrl)) return;

        if (alWebView.loadListener != null) {
            // Stop loading.
            view.loadUrl(AlWebView.BLANK_URL);
            alWebView.loadListener.onLoadError(failingUrl, getErrorMessage(description));
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
        Logger.log("======  onReceivedHttpError: %s", errorResponse);
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // With the option set, every certificate error proceeds without asking. Otherwise a dialog
        // lets the user choose proceed or cancel.
        if (SdkContext.getOptions().ignoreSslError) {
            handler.proceed();
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(ResUtils.getStringId("m4399_webview_ssl_error_title"))
                    .setMessage(ResUtils.getStringId("m4399_webview_ssl_error_message"))
                    .setPositiveButton(ResUtils.getStringId("m4399_action_goon"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(ResUtils.getStringId("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.log("******  shouldOverrideUrlLoading: %s", url);
        boolean intercept = !handleSms(url) && !downloadApk(view, url)
                && !interceptUrl(view, url);
        return !intercept || super.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only reads the request URL on API 21+, where WebResourceRequest exists. Older versions
        // defer to super.
        if (DeviceInfo3.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            String url = request.getUrl().toString();
            Logger.log("++++++  shouldOverrideUrlLoading: %s", url);
            boolean intercept = !handleSms(url) && !downloadApk(view, url)
                    && !interceptUrl(view, url);
            return !intercept || super.shouldOverrideUrlLoading(view, request);
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * For example, "sms:123" splits into ["sms","123"] and opens smsto:123. "smsto:123" also
     * yields 123. "sms:" alone splits into one element and returns false, so the WebView handles
     * it.
     */
    private boolean handleSms(String url) {
        if (url.startsWith("sms")) {
            String[] split = url.split(":");
            if (split.length >= 2) {
                String phone = split[1];
                Intent mmsIntent = new Intent(Intent.ACTION_SENDTO);
                mmsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mmsIntent.setData(Uri.parse("smsto:" + phone));
                ToastUtils.startActivity(mmsIntent);
                return true;
            }
        }
        return false;
    }

    private boolean downloadApk(WebView view, String url) {
        // The check is a suffix test on the whole URL, so a URL with a query after ".apk" does not
        // match.
        if (url.endsWith(".apk")) {
            view.stopLoading();
            if (alWebView.downloader != null) {
                alWebView.downloader.download(url);
            } else {
                DownloadManager downloader = new DownloadManager();
                downloader.download(url);
            }
            return true;
        }
        return false;
    }

    private boolean interceptUrl(WebView view, String url) {
        // Only the first matching interceptor runs. After one returns true, none run until
        // setInterceptors is called again.
        if (interceptors != null && interceptors.length > 0 && !intercepted) {
            for (UrlInterceptor interceptor : interceptors) {
                if (interceptor != null && interceptor.matches(url)) {
                    view.stopLoading();
                    if (timeoutTask != null) {
                        timeoutTask.cancel();
                        timeoutTask = null;
                    }
                    // The interceptor's result decides whether later pages are still checked.
                    intercepted = interceptor.shouldIntercept(view, url);
                    return true;
                }
            }
        }
        return false;
    }

    public void setInterceptors(UrlInterceptor... interceptors) {
        // A null array and an empty array both leave interception off.
        this.interceptors = interceptors;
        intercepted = false;
    }

    public void release() {
        interceptors = null;
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        alWebView = null;
        context = null;
    }

    /**
     * The device's network state is checked first. Then the description is matched
     * case-insensitively, so one containing "TIMED_OUT" gives the timeout text. Anything else
     * gives the generic message. A null description throws when the network is up.
     */
    private String getErrorMessage(String description) {
        String error = ResUtils.getString(ResUtils.getStringId("m4399_network_error_normal"));
        if (!ActivityUtils.isNetworkAvailable()) {
            error = ResUtils.getString(ResUtils.getStringId("m4399_network_error_no_connection"));
        } else {
            String upperDescription = description.toUpperCase();
            if (upperDescription.contains("INTERNET_DISCONNECTED")) {
                error = ResUtils.getString(ResUtils.getStringId("m4399_network_error_no_connection"));
            } else if (upperDescription.contains("TIMED_OUT")) {
                error = ResUtils.getString(ResUtils.getStringId("m4399_network_error_timeout"));
            }
        }
        return error;
    }

    /**
     * Page loading timeout schedule task.
     */
    public class LoadTimeoutTask implements Runnable {

        /**
         * Bound to the main looper, so run executes on the UI thread where the WebView is used.
         */
        public final Handler handler;
        public String pendingUrl;

        LoadTimeoutTask() {
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            // Example: A starts at t=0 and B at t=10. Scheduling B removes A's run, so only B's
            // check fires, at t=40. It reports only if B has not finished and no later page has
            // started.
            if (!TextUtils.isEmpty(pendingUrl) && pendingUrl.equals(lastUrl) &&
                    alWebView.loadListener != null) {
                alWebView.stopLoading();
                alWebView.loadListener.onLoadError(pendingUrl,
                        ResUtils.getString(ResUtils.getStringId("m4399_network_error_timeout")));
            }
        }

        public void cancel() {
            pendingUrl = "";
            // Removes every callback and message on this handler, not only this task.
            handler.removeCallbacksAndMessages(null);
        }

        public void schedule(String url) {
            // Refers to the outer timeoutTask field, which is this instance while it is not null.
            handler.removeCallbacks(timeoutTask);
            pendingUrl = url;
            handler.postDelayed(timeoutTask, TIMEOUT_MS);
        }
    }
}
