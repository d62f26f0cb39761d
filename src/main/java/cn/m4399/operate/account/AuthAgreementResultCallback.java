/*
 * Takes the agreement dialog's answer in the user-switch flow. Accepting continues to
 * LoginManager.switchUser; refusing sends the parent's callback a failed result with
 * CODE_DISAGREE.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;

public class AuthAgreementResultCallback implements PayCallback<Void> {
    public final AuthAgreementCallback parent;

    public AuthAgreementResultCallback(AuthAgreementCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Result<Void> result) {
        if (result.isSuccess()) {
            LoginManager.getInstance().switchUser(parent.activity, parent.requestCode, parent.callback);
        } else {
            // Same failure code and message as the login flow, so callers handle a refusal the
            // same way in both flows.
            Result disagree = new Result(AccountManager.CODE_DISAGREE, false,
                    ResUtils.string("m4399_ope_account_login_disagreement"));
            parent.callback.onResult(disagree);
        }
    }
}
