/*
 * On a card-pay URL containing "error", reports a final failure through the dialog's callback. The
 * failure uses the page's msg query parameter or the card-failure resource text. It then closes
 * the dialog and releases its web view.
 */
package cn.m4399.operate;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.m4399.operate.support.component.webview.UrlInterceptor;

public class WebViewErrorHandler implements UrlInterceptor {
    public final CardPayDialog dialog;

    public WebViewErrorHandler(CardPayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean matches(String url) {
        // The substring can appear anywhere, including inside a path segment or query value.
        return url.contains("error");
    }

    @Override
    public boolean shouldIntercept(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // Uri decodes the value. For example ".../error?msg=Card%20used" reports "Card used". A
        // missing or empty msg falls back to the resource string.
        String msg = uri.getQueryParameter("msg");
        dialog.callback.onResult(dialog.owner.wrapStatus(
                new Result<Void>(Result.CODE_FAILED_OVER, false, TextUtils.isEmpty(msg) ?
                        ResUtils.getDisplayString(ResUtils.getString("m4399_pay_impl_card_failed_details_card"))
                        : msg)
        ));
        dialog.dismiss();
        CardPayDialog.getWebView(dialog).release();

        return true;
    }
}
