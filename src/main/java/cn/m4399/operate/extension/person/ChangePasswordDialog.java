/*
 * Shows the change-password web page in a dialog; after a successful change, the user confirms a
 * notice and is logged out. showChangePassword fetches the page URL for the CHANGE_PASSWORD type
 * and opens the dialog, or shows a no-network toast. On each page finish, the base client's
 * handling runs first. A script then hands the body HTML to the page's TimeoutCheck, with errors
 * going to the base dialog and an ErrorReport. A URL containing result=success opens a confirm
 * notice instead of closing the dialog directly.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.ErrorReport;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.account.AccountManager;
import cn.m4399.operate.extension.index.BaseHtmlCloseDialog;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.component.webview.AlWebViewClient;
import cn.m4399.operate.support.component.webview.LoadListener;
import cn.m4399.operate.support.component.webview.UrlInterceptor;

/**
 * The dialog to change password.
 */
public class ChangePasswordDialog extends BaseHtmlCloseDialog {
    /**
     * Type key passed to OauthUrlLoader to fetch this page's URL.
     */
    public static final String CHANGE_PASSWORD_TYPE = "CHANGE_PASSWORD";

    /**
     * Unlike BindPhoneDialog, no callback is taken; a successful change ends only in the logout
     * notice.
     */
    public ChangePasswordDialog(Activity activity, String url) {
        super(activity, false, url, DialogBuilder.MODE_OUTSIDE,
                new AbsDialog.DialogParams().setLayoutRes(ResUtils.getLayoutId("m4399_ope_uc_general_html")));
    }

    /**
     * The same activity serves as owner for the URL fetch and the dialog; a failed fetch only
     * shows a toast.
     */
    public static void showChangePassword(final Activity ownerActivity) {
        OauthUrlLoader.fetchUrlWithDialog(ownerActivity,
                CHANGE_PASSWORD_TYPE, new PayCallback<String>() {
                    @Override
                    public void onResult(Result<String> result) {
                        if (result.isSuccess()) {
                            new ChangePasswordDialog(ownerActivity, result.getData()).show();
                        } else {
                            ToastUtils.show(ResUtils.getStringRes("m4399_ope_provider_no_network"));
                        }
                    }
                });
    }

    private void initNavBar() {
        DialogBuilder navBar = new DialogBuilder(findViewById(ResUtils.getViewId("m4399_ope_id_ll_container")));
        // Return dismisses only this dialog; the tool button broadcasts close to every registered
        // personal dialog.
        navBar.setTitle(ResUtils.getStringRes("m4399_ope_uc_action_change_pwd")).setReturnListener(new View.OnClickListener() {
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
                // Here the base client's page-finished handling runs before the timeout check
                // script is issued.
                super.onPageFinished(view, url);
                ChangePasswordDialog.this.webView.load(
                        "javascript:window.TimeoutCheck.checkResponse(document.body.innerHTML);",
                        new LoadListener() {
                            @Override
                            public void onLoadError(String url, String innerHTML) {
                                // Base error handling runs first, then the URL, user agent and
                                // returned HTML are reported.
                                ChangePasswordDialog.super.onLoadError(url, innerHTML);
                                new ErrorReport().setUrl(url)
                                        .setUa(ChangePasswordDialog.this.webView.getUserAgent())
                                        .setErrorResponse(innerHTML)
                                        .report();
                            }
                        },
                        new UrlInterceptor[]{
                                new UrlInterceptor() {
                                    @Override
                                    public boolean matches(String url) {
                                        // A plain substring test, so result=success anywhere in
                                        // the URL triggers the logout notice.
                                        return url.contains("result=success");
                                    }

                                    @Override
                                    public boolean shouldIntercept(WebView webView, String url) {
                                        // The notice has only a positive button. Confirming
                                        // dismisses it, closes every personal dialog, and only
                                        // then calls AccountManager.logoutAndNotify(true).
                                        ConfirmDialog dialog = new ConfirmDialog(getOwnerActivity(), new AbsDialog.DialogParams()
                                                .setPositiveButton(
                                                        ResUtils.getStringRes("m4399_ope_confirm"),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                dialogInterface.dismiss();
                                                                sendCloseBroadcast();
                                                                AccountManager.logoutAndNotify(true);
                                                            }
                                                        })
                                                .setTitleRes(ResUtils.getStringRes("m4399_ope_uc_change_pwd_warning_msg")));
                                        dialog.show();
                                        // The success URL is claimed here; this dialog stays open
                                        // behind the notice until it is confirmed.
                                        return true;
                                    }
                                }
                        });
            }
        });
    }
}
