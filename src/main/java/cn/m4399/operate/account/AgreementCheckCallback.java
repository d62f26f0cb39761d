/*
 * Drives the agreement step of login. If the agreement lookup succeeds, it shows AgreementDialog
 * with an AgreementResultCallback that holds this object. If the lookup fails, it goes straight to
 * LoginManager.login with the stored activity, request code and callback.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;

public final class AgreementCheckCallback implements PayCallback<AgreementInfo> {
    public final Activity activity;
    public final PayCallback callback;
    public final int requestCode;

    public AgreementCheckCallback(Activity activity, int requestCode, PayCallback callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    @Override
    public void onResult(Result<AgreementInfo> result) {
        if (result.isSuccess()) {
            // call dialog only at a time
            if (System.currentTimeMillis() - AccountManager.getLastPopupTime() < 2 * 1000) {
                // A success that arrives within 2000 ms of the last popup is dropped, and callback
                // gets no result for this request.
                return;
            }

            new AgreementDialog(activity, result.getData(), new AgreementResultCallback(this)).show();

            // The time is set after show(). The field lives in AccountManager, so a popup here
            // also holds off AuthAgreementCallback for two seconds.
            AccountManager.setLastPopupTime(System.currentTimeMillis());
        } else {
            LoginManager.getInstance().login(activity, requestCode, callback);
        }
    }
}
