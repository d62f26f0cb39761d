/*
 * Binds a web payment dialog to a caller's callback: the dialog's result passes through the owning
 * handler's wrapStatus before reaching the callback, and outer.super supplies the enclosing
 * instance the inner superclass needs.
 */
package cn.m4399.operate;

import android.app.Activity;

public class PayWebDialogWithCallback extends WebPayHandler.PayWebDialog {
    public final PayCallback callback;
    public final WebPayHandler outer;

    public PayWebDialogWithCallback(WebPayHandler outer, Activity activity, String title, String url, PayCallback callback) {
        outer.super(activity, title, url);
        this.callback = callback;
        this.outer = outer;
    }

    @Override
    public void onResult(Result<Void> result) {
        callback.onResult(outer.wrapStatus(result));
    }
}
