/*
 * Takes the agreement dialog's answer in the login flow. Accepting continues to LoginManager.login
 * with the parent's activity, request code and callback; refusing sends the parent's callback a
 * failed result with CODE_DISAGREE.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;

public class AgreementResultCallback implements PayCallback<Void> {
    public final AgreementCheckCallback parent;

    public AgreementResultCallback(AgreementCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Result<Void> result) {
        if (result.isSuccess()) {
            LoginManager.getInstance().login(parent.activity, parent.requestCode, parent.callback);
        } else {
            // The refusal reaches the caller as a failure with code 24 and a localized
            // disagreement message.
            Result disagree = new Result(AccountManager.CODE_DISAGREE, false,
                    ResUtils.string("m4399_ope_account_login_disagreement"));
            parent.callback.onResult(disagree);
        }
    }
}
