/*
 * Runs a web-based payment inside a full-screen HTML dialog and reports its outcome as a Result.
 * startPay opens the dialog at the order's payment URL. The dialog's URL interceptors either
 * report failure directly or query the order status from the server, and closing goes through a
 * confirmation prompt that reports cancellation. PayWebDialog is an inner class, so it reads the
 * order, channel and status store from its enclosing handler, and subclasses supply onResult.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.recharge.inquire.InquireParams;
import cn.m4399.operate.recharge.status.PayStatusInfo;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.component.webview.UrlInterceptor;
import cn.m4399.operate.support.network.RequestBuilder;

import org.json.JSONObject;

public class WebPayHandler extends RechargeHandler {
    @Override
    public void startPay(FragmentActivity activity, JSONObject params, PayCallback<PayStatusInfo> callback) {
        // The dialog is titled with the order channel's short name and loads the "url" value from
        // params, which optString gives as "" when absent.
        String title = getOrder().getChannel().shortName;
        new PayWebDialogWithCallback(this, activity, title, params.optString("url"), callback).show();
    }

    /**
     * Non-static, so each instance needs an enclosing WebPayHandler, which
     * PayWebDialogWithCallback passes through outer.super.
     */
    public abstract class PayWebDialog extends HtmlFullScreenDialog {

        public PayWebDialog(Activity activity, String title, String url) {
            super(activity, url, DialogBuilder.MODE_INSIDE,
                    new AbsDialog.DialogParams()
                            .setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                            .setLayoutRes(ResUtils.findLayout("m4399_ope_support_fragment_html"))
                            .setWidthRes(ViewGroup.LayoutParams.MATCH_PARENT)
                            .setTitle(title));
            // Stored as the owner so the confirmation prompt in dismissDialog can reach the
            // activity through getOwnerActivity.
            setOwnerActivity(activity);
        }

        @Override
        public UrlInterceptor[] createJsBridges() {
            updateStatus(2);
            return new UrlInterceptor[]{
                    new UrlInterceptor() {
                        @Override
                        public boolean matches(String url) {
                            // A page URL containing pay_info_display counts as a failed payment.
                            return url.contains("pay_info_display");
                        }

                        @Override
                        public boolean shouldIntercept(WebView view, String url) {
                            Result<Void> result = new Result<Void>(
                                    Result.CODE_FAILED_OVER,
                                    false,
                                    ResUtils.findString("m4399_pay_impl_web_pay_failed"));
                            onResult(result);
                            webView.release();
                            // Returning true consumes the URL after the failure has been reported
                            // and the web view released.
                            return true;
                        }
                    },
                    new UrlInterceptor() {
                        @Override
                        public boolean matches(String url) {
                            // A URL containing ac=display triggers a server query for the actual
                            // order status instead of relying on the page.
                            return url.contains("ac=display");
                        }

                        @Override
                        public boolean shouldIntercept(WebView view, String url) {
                            queryOrderResult(new PayCallback<Void>() {
                                @Override
                                public void onResult(Result<Void> status) {
                                    PayWebDialog.this.onResult(status);
                                    webView.release();
                                }
                            });
                            return true;
                        }
                    }
            };
        }

        @Override
        public void dismissDialog() {
            new ConfirmDialog(getOwnerActivity(), new AbsDialog.DialogParams()
                    .setTitleRes(ResUtils.findString("m4399_pay_impl_web_retain_title"))
                    .setNegativeButton(ResUtils.findString("m4399_action_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming reports CODE_CANCELLED before dismissing the payment
                            // dialog itself, so the caller learns of the cancellation.
                            onResult(new Result<Void>(
                                    Result.CODE_CANCELLED,
                                    false,
                                    ResUtils.findString("m4399_pay_status_cancelled_details")));
                            PayWebDialog.this.dismiss();
                        }
                    })
                    .setPositiveButton(ResUtils.findString("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the prompt and leaves the payment page open.
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true), ResUtils.findString("m4399_pay_impl_web_retain_message")).show();
        }

        public abstract void onResult(Result<Void> status);

        private void queryOrderResult(final PayCallback<Void> callback) {
            RequestBuilder.get().setUrl(getStatusStore().getInquiryUrl()).executeAsyncAs(AuthResponse.class,
                    new PayCallback<AuthResponse>() {
                        @Override
                        public void onResult(Result<AuthResponse> result) {
                            if (result.isSuccess()) {
                                // Parsing uses the rule registered for the order's channel id,
                                // which turns the response JSON into a Result.
                                callback.onResult(InquireParams.getRule(getOrder().getChannelId()).parseResult(result.getData().getJson()));
                            } else {
                                // The copy constructor keeps the failed request's code, message
                                // and flag but drops its data.
                                callback.onResult(new Result<Void>(result));
                            }
                            // Runs on both branches after the callback, so the dialog closes
                            // whatever the outcome.
                            PayWebDialog.this.dismiss();
                        }
                    });
        }
    }
}
