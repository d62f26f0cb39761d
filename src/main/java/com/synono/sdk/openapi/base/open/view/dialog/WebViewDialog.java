/*
 * Shows a web page full screen under a title bar with a close button. The Builder holds a title
 * and a url, and build hands them to the private constructor, which inflates the layout and sets
 * up the WebView. onStart then loads the page. Unlike the other dialogs here, it stays cancelable,
 * so the back key also closes it.
 */
package com.synono.sdk.openapi.base.open.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

/**
 * Description: 网页弹窗(标题栏带关闭按钮)
 * <br>
 * The url is loaded each time the dialog is shown.
 */
public class WebViewDialog extends Dialog {
    /**
     * Kept from the builder because loading waits for onStart; changes made to the builder after
     * build do not reach this dialog.
     */
    private final String url;
    private final WebView webView;

    private WebViewDialog(Builder builder) {
        super(builder.context, ResourcesUtils.getStyleId(builder.context, "jy_sdk_isfloating_dialog"));
        Context context = builder.context;
        this.url = builder.url;
        setContentView(ResourcesUtils.getLayoutId(context, "jy_sdk_web_view_dialog"));
        // A floating window wraps its content; the page gets the whole screen instead.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView titleView = (TextView) findViewById(ResourcesUtils.getId(context, "jy_sdk_web_view_dialog_title"));
        Button closeButton = (Button) findViewById(ResourcesUtils.getId(context, "jy_sdk_web_view_dialog_close"));
        webView = (WebView) findViewById(ResourcesUtils.getId(context, "jy_sdk_web_view_dialog_web"));
        // A null title leaves the title bar text empty.
        titleView.setText(builder.title);
        // Close only dismisses; the WebView and its page stay with the dialog object for a later
        // show.
        closeButton.setOnClickListener(v -> dismiss());
        // Links open inside the dialog, not in a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null or empty url skips loading and leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String url;

        private Builder(Context context) {
            this.context = context;
        }

        public static Builder create(Context context) {
            return new Builder(context);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public WebViewDialog build() {
            return new WebViewDialog(this);
        }
    }
}
