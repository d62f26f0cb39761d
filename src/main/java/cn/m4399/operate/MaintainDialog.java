/*
 * Shows a maintenance notice as a web page inside a themed HTML dialog whose title and
 * cancelability come from the constructor. After the parent's content setup, a custom web view
 * client whitens the page's first 'section' element on each page load and sends every link to an
 * external browser instead of the dialog. The close button is wired only when the dialog is
 * closable.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.component.webview.AlWebViewClient;

public class MaintainDialog extends HtmlDialog {
    /**
     * Controls both back-key cancelling (through setCancelable) and whether the close button is
     * shown and wired.
     */
    public final boolean closable;

    public MaintainDialog(Activity activity, String url, String title, boolean closable) {
        super(activity, url, DialogBuilder.MODE_NONE, new AbsDialog.DialogParams()
                .setTheme(ResUtils.styleId("m4399.Theme.Dialog.Base"))
                .setLayoutRes(ResUtils.layoutId("m4399_ope_maintain_dialog"))
                .setWidthRes(ResUtils.dimenId("m4399_dialog_width_medium"))
                .setTitle(title)
                .setCancelable(closable));

        this.closable = closable;
    }

    @Override
    public void setupContent() {
        super.setupContent();

        webView.setWebViewClient(new AlWebViewClient(getContext(), webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injected after every finished load, including pages reached later, so the
                // styling reapplies each time.
                view.loadUrl("javascript:" + "(function () { " +
                        "var e = document.getElementsByClassName('section'); " +
                        "if(e != null) e[0].style.background = '#fff';" + "})()");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The explicit class name in the fallback intent targets one browser activity
                // directly.
                try { // Try to open the url by some browsers
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    MaintainDialog.this.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) { // Fall back to the stock browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    try {
                        MaintainDialog.this.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException ignored) { // No browser available
                    }
                }
                // Returning true keeps the dialog's web view from navigating at all, even when
                // neither intent found an activity; the click then simply does nothing.
                return true;
            }
        });

        // Closable is false: nothing here shows or wires the close view, and back-key cancel is
        // also off.
        if (closable) {
            setViewDisplayed(ResUtils.viewId("m4399_ope_id_iv_close"), true);
            setOnClick(ResUtils.viewId("m4399_ope_id_iv_close"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MaintainDialog.this.dismiss();
                }
            });
        }
    }
}
