/*
 * Hosts the card payment page in a full-screen HTML dialog and attaches three URL interceptors to
 * it. Each interceptor keeps this dialog and reads owner and callback from it to report a result
 * wrapped by the YikatongRecharge. It then dismisses the dialog and uses one of the static
 * accessors to release the web view.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.recharge.status.PayStatusInfo;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.UrlInterceptor;

/**
 * Dialog of web pay.
 */
public class CardPayDialog extends HtmlDialog {

    /**
     * Handler that created the dialog; interceptors use it for wrapStatus, the status store and
     * order inquiry.
     */
    public final YikatongRecharge owner;
    public final PayCallback<PayStatusInfo> callback;

    public CardPayDialog(YikatongRecharge owner, Activity activity, String url, int state,
                         AbsDialog.DialogParams params, PayCallback<PayStatusInfo> callback) {
        super(activity, url, state, params);

        this.owner = owner;
        this.callback = callback;
    }

    /**
     * All three accessors return the same webView field. Each interceptor uses its own accessor to
     * release the view after dismissing.
     */
    public static AlWebView getWebView(CardPayDialog dialog) {
        return dialog.webView;
    }

    public static AlWebView getWebViewForFailure(CardPayDialog dialog) {
        return dialog.webView;
    }

    public static AlWebView getWebViewForPayResult(CardPayDialog dialog) {
        return dialog.webView;
    }

    @Override
    public UrlInterceptor[] createJsBridges() {
        // A new set of interceptors is built on each call, and each shares this dialog instance.
        return new UrlInterceptor[]{
                new WebViewErrorHandler(this),
                new CardFailureHandler(this),
                new PayNotifyHandler(this),
        };
    }
}
