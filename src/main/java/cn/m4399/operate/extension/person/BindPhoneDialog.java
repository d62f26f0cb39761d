/*
 * Shows the phone-binding web page in a dialog and reports success when a success URL is seen.
 * showBindPhone fetches the page URL for the BIND_PHONE type and opens the dialog, or shows a
 * no-network toast. After each page finish, a script hands the body HTML to the page's
 * TimeoutCheck object. Load errors go to the base dialog and are then reported with URL, user
 * agent and body. The interceptor passed with that script matches URLs containing result=success;
 * it then refreshes user info, calls the callback and dismisses the dialog.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ErrorReport;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.extension.index.BaseHtmlCloseDialog;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.component.webview.AlWebViewClient;
import cn.m4399.operate.support.component.webview.LoadListener;
import cn.m4399.operate.support.component.webview.UrlInterceptor;

/**
 * Dialog to bind phone; Aim to refresh user info and callback to the platform.
 */
public class BindPhoneDialog extends BaseHtmlCloseDialog {
    public static final String BIND_PHONE_TYPE = "BIND_PHONE";

    /**
     * May be null; when present, it is called with Result.SUCCESS only after a success URL is
     * intercepted.
     */
    public final PayCallback<Void> callback;

    public BindPhoneDialog(final Activity activity, String url, final PayCallback<Void> callback) {
        // The general HTML layout must contain the nav container id that initNavBar looks up.
        super(activity, false, url, DialogBuilder.MODE_OUTSIDE,
                new AbsDialog.DialogParams().setLayoutRes(ResUtils.getLayoutId("m4399_ope_uc_general_html")));
        this.callback = callback;
    }

    public static void showBindPhone(final Activity activity,
                                     final PayCallback<Void> callback) {
        OauthUrlLoader.fetchUrlWithDialog(activity, BIND_PHONE_TYPE, new PayCallback<String>() {
            @Override
            public void onResult(Result<String> result) {
                if (result.isSuccess()) {
                    new BindPhoneDialog(activity, result.getData(), callback).show();
                } else {
                    ToastUtils.show(ResUtils.getStringRes("m4399_ope_provider_no_network"));
                }
            }
        });
    }

    private void initNavBar() {
        DialogBuilder navBar = new DialogBuilder(findViewById(ResUtils.getViewId("m4399_ope_id_ll_container")));
        // Return only dismisses this dialog; the tool button sends the shared close broadcast,
        // which closes every registered personal dialog.
        navBar.setTitle(ResUtils.getStringRes("m4399_ope_uc_action_bind_phone")).setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        }).setToolClickListener(ResUtils.getLayoutId("m4399_ope_extension_nav_tools_single_text"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCloseBroadcast();
            }
        });
    }

    @Override
    public void setupContent() {
        super.setupContent();
        initNavBar();
        // Hack to consume WebView call back
        webView.setWebViewClient(new AlWebViewClient(getContext(), webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The check script is issued before the superclass's onPageFinished, which runs at
                // the end of this method.
                BindPhoneDialog.this.webView.load(
                        "javascript:window.TimeoutCheck.checkResponse(document.body.innerHTML);",
                        new LoadListener() {
                            @Override
                            public void onLoadError(String url, String innerHTML) {
                                // The base dialog handles the error first; an ErrorReport then
                                // sends the failing URL, the web view's user agent and the
                                // returned body.
                                BindPhoneDialog.super.onLoadError(url, innerHTML);
                                new ErrorReport().setUrl(url)
                                        .setUa(BindPhoneDialog.this.webView.getUserAgent())
                                        .setErrorResponse(innerHTML)
                                        .report();
                            }
                        },
                        new UrlInterceptor[]{
                                new UrlInterceptor() {
                                    @Override
                                    public boolean matches(String url) {
                                        // A plain substring test, so result=success anywhere in
                                        // the URL counts as a successful bind.
                                        return url.contains("result=success");
                                    }

                                    @Override
                                    public boolean shouldIntercept(WebView webView, String url) {
                                        // false is passed here, unlike the true used in
                                        // BindIdCardFragment; the callback and dismiss run
                                        // whatever the refresh result.
                                        AppContext.getInstance().fetchUserInfo(false, new PayCallback<UserInfo2>() {
                                            @Override
                                            public void onResult(Result<UserInfo2> result) {
                                                if (null != callback) {
                                                    callback.onResult(Result.SUCCESS);
                                                }
                                                dismiss();
                                            }
                                        });
                                        return true;
                                    }
                                }
                        });
                super.onPageFinished(view, url);
            }
        });
    }
}
