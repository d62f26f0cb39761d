/*
 * Shows a web page in a dialog. mode decides the navigation bar: the inside or outside mode
 * inflates a bar from a stub, and any other mode uses the dialog's own title with a placeholder
 * bar. After every page load, the return button steps back through web history when possible and
 * otherwise dismisses the dialog. A load error swaps the web view for an error view with retry and
 * settings actions. The inner native WebView is destroyed when the dialog leaves the window.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.AlWebViewClient;
import cn.m4399.operate.support.component.webview.LoadListener;
import cn.m4399.operate.support.component.webview.UrlInterceptor;

public class HtmlDialog extends AbsDialog implements LoadListener {

    public final String url;
    /**
     * DialogBuilder.MODE_OUTSIDE or MODE_INSIDE inflate a bar stub; any other value uses the
     * dialog title and a placeholder bar.
     */
    public final int mode;

    public AlWebView webView;
    public DialogBuilder navBar;
    public View errorView;

    public HtmlDialog(Activity context, String url, int mode, DialogParams params) {
        super(context, params);

        this.url = url;
        this.mode = mode;
    }

    private DialogBuilder setupNavBar() {
        // Whether web page can generate the navigation bar
        boolean dynamicNav = mode == DialogBuilder.MODE_OUTSIDE || mode == DialogBuilder.MODE_INSIDE;
        if (dynamicNav) {
            boolean internal = mode == DialogBuilder.MODE_INSIDE;
            int stubNav = internal ? ResUtils.id("m4399_webview_stub_inside_nav") :
                    ResUtils.id("m4399_webview_stub_outside_nav");
            ((ViewStub) (findViewById(stubNav))).inflate();

            DialogBuilder navBar = new DialogBuilder(findViewById(ResUtils.id("m4399_navigation_bar")));
            // Only the outside bar takes its title from params; the inside bar gets no title here.
            if (!internal) {
                if (params.title != null) {
                    navBar.setTitle(params.title);
                }
                if (params.titleRes > 0) {
                    navBar.setTitle(params.titleRes);
                }
            }

            return navBar;
        }

        if (params.title != null) {
            setTitle(params.title);
        }
        if (params.titleRes > 0) {
            setTitle(params.titleRes);
        }
        // Other modes set the dialog's own title and return a placeholder, so later calls on
        // navBar still have an object to act on.
        return new DialogBuilder.PlaceholderNavigationBar(getContext());
    }

    private void bindNavBarClicks() {
        navBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    @Override
    public void setupButtons() {
        // This dialog has no action buttons; the only step is applying the width.
        applyWidth();
    }

    @Override
    public void setupContent() {
        // navBar is assigned before loading starts, because onPageFinished and onLoadError both
        // use it.
        navBar = setupNavBar();

        webView = (AlWebView) findViewById(ResUtils.id("m4399_webview_parent"));
        webView.setWebViewClient(new AlWebViewClient(getContext(), webView) {
            @Override
            public void onPageFinished(WebView awebView, String url) {
                // If the web view can go back from this url, return goes back in history and close
                // dismisses. Otherwise return dismisses the dialog.
                if (HtmlDialog.this.webView.canGoBackFrom(url)) {
                    getNavBar(HtmlDialog.this).setReturnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HtmlDialog.this.webView.goBack();
                        }
                    }).setCloseListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog();
                        }
                    });
                } else {
                    bindNavBarOf(HtmlDialog.this);
                }

                super.onPageFinished(awebView, url);
            }
        });
        // The interceptors from createJsBridges go to the web view along with this dialog as the
        // load listener.
        webView.load(url, this, createJsBridges());
    }

    public void dismissDialog() {
        // Closes the dialog; subclasses may override.
        dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Destroys the inner native WebView once the dialog is detached from its window.
        WebView realWebView = (WebView) webView.findViewById(ResUtils.id("m4399_native_webview"));
        if (realWebView != null) {
            realWebView.destroy();
        }
    }

    public static DialogBuilder getNavBar(HtmlDialog dialog) {
        return dialog.navBar;
    }

    public static void bindNavBarOf(HtmlDialog dialog) {
        dialog.bindNavBarClicks();
    }

    /**
     * Looks up the web view itself, so it can be called before setupContent as long as the content
     * layout is set.
     */
    public void addJsInterface(Object jsObject, String name) {
        webView = (AlWebView) findViewById(ResUtils.id("m4399_webview_parent"));
        webView.addJsInterface(jsObject, name);
    }

    @Override
    public void onLoadError(String errCode, String errMsg) {
        // The stub inflates only once; the view it returns is kept and reused for later errors.
        if (errorView == null) {
            errorView = ((ViewStub) findViewById(ResUtils.id("m4399_webview_stub_error_view"))).inflate();
        }
        errorView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        // Return now dismisses the dialog, replacing any history-back handler set by an earlier
        // page.
        bindNavBarClicks();

        errorView.findViewById(ResUtils.id("m4399_webview_error_view_container")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);

                // Retry reloads the original url and clears history, so back navigation starts
                // fresh.
                webView.loadUrlClearingHistory(url);
            }
        });
        errorView.findViewById(ResUtils.id("m4399_webview_error_view_header")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
    }

    /**
     * Hook for subclasses; the default supplies no interceptors.
     */
    public UrlInterceptor[] createJsBridges() {
        return new UrlInterceptor[0];
    }
}
