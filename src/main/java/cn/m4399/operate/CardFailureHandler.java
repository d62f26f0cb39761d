/*
 * On the card-pay page's failure URL, reports a final failure with the fixed card-failure message
 * through the dialog's callback, then closes the dialog and releases its web view.
 */
package cn.m4399.operate;

import android.webkit.WebView;

import cn.m4399.operate.support.component.webview.UrlInterceptor;

public class CardFailureHandler implements UrlInterceptor {
    public final CardPayDialog dialog;

    public CardFailureHandler(CardPayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean matches(String url) {
        // This is a plain substring test, so the marker matches anywhere in the URL, query
        // included.
        return url.contains("pay_info_display");
    }

    @Override
    public boolean shouldIntercept(WebView view, String url) {
        dialog.callback.onResult(dialog.owner.wrapStatus(
                new Result<Void>(Result.CODE_FAILED_OVER, false, ResUtils.getString("m4399_pay_impl_card_failed_details_card"))
        ));
        dialog.dismiss();
        CardPayDialog.getWebViewForFailure(dialog).release();

        // Returning true marks the URL as handled by this interceptor.
        return true;
    }
}
