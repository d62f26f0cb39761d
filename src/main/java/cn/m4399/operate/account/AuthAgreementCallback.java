/*
 * Drives the agreement step before a user switch. If the agreement lookup succeeds, it shows
 * AgreementDialog with an AuthAgreementResultCallback. If the lookup fails, it goes straight to
 * LoginManager.switchUser with the stored activity, request code and callback.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;

public final class AuthAgreementCallback implements PayCallback<AgreementInfo> {
    public final Activity activity;
    public final PayCallback callback;
    public final int requestCode;

    public AuthAgreementCallback(Activity activity, int requestCode, PayCallback callback) {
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
                // gets no result.
                return;
            }

            new AgreementDialog(activity, result.getData(), new AuthAgreementResultCallback(this)).show();

            // The popup time is shared through AccountManager, so it also holds off
            // AgreementCheckCallback.
            AccountManager.setLastPopupTime(System.currentTimeMillis());
        } else {
            LoginManager.getInstance().switchUser(activity, requestCode, callback);
        }
    }
}
