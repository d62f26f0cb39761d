/*
 * On a URL containing ac=display, stores that URL as the owner's inquiry URL and starts an order
 * inquiry whose result PayInquiryCallback reports.
 */
package cn.m4399.operate;

import android.webkit.WebView;

import cn.m4399.operate.support.component.webview.UrlInterceptor;

public class PayNotifyHandler implements UrlInterceptor {
    public final CardPayDialog dialog;

    public PayNotifyHandler(CardPayDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean matches(String url) {
        return url.contains("ac=display");
    }

    @Override
    public boolean shouldIntercept(WebView view, String url) {
        // Must come before the inquiry, because queryOrderStatus reads this URL back for
        // stored-URL channels.
        dialog.owner.getStatusStore().setInquiryUrl(url);
        YikatongRecharge.inquireOrder(dialog.owner, new PayInquiryCallback(this));
        return true;
    }
}
