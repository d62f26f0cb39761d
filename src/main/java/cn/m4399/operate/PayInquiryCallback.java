/*
 * Receives the order inquiry result started by PayNotifyHandler, passes it through
 * owner.wrapStatus to the dialog's pay callback, then dismisses the dialog and releases its web
 * view.
 */
package cn.m4399.operate;

public class PayInquiryCallback implements PayCallback<Void> {
    public final PayNotifyHandler handler;

    public PayInquiryCallback(PayNotifyHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(Result<Void> result) {
        CardPayDialog dialog = handler.dialog;
        dialog.callback.onResult(
                dialog.owner.wrapStatus(result)
        );
        dialog.dismiss();
        CardPayDialog.getWebViewForPayResult(dialog).release();
    }
}
