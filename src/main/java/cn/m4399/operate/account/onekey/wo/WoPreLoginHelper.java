/*
 * Holds the latest pre-login result from the account helper and offers three ways to request it.
 * preLogin fires and forgets, preLoginWithCallback reports to an AuthListener, and
 * preLoginForResult reuses a still-valid result for a PayCallback. Every response is parsed into
 * status and replaces the previous one. getMobile, getAccessCode and createLoginInfo all read from
 * that shared field.
 */
package cn.m4399.operate.account.onekey.wo;

import cn.m4399.operate.AuthListener;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.PreLoginStatus;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;

import com.unicom.xiaowo.account.shield.ResultListener;

public class WoPreLoginHelper {

    /**
     * Null until the first request; preLogin sets it to a fresh, never-valid status before its
     * request returns.
     */
    public WoPreLoginStatus status;

    private boolean hasValidStatus() {
        return status != null && status.isValid();
    }

    public String getMobile() {
        return status != null ? status.mobile : "";
    }

    public void preLogin() {
        status = new WoPreLoginStatus();
        // The parsed response overwrites the placeholder status set just above.
        WoLoginService.getUniAccountHelper().login(10000, new ResultListener() {
            @Override
            public void onResult(String response) {
                status = WoPreLoginStatus.parse(response);
                Logger.logError("====== 5.0 Wo SDK preLogin: %s", hasValidStatus());
                Logger.printDebug("****** 5.0 Wo SDK preLogin: %s", response);
            }
        });
    }

    public PreLoginStatus createLoginInfo() {
        // Reads status without a null check, so a pre-login request is expected to have run first.
        return new PreLoginStatus(status.resultCode, status.operatorType, status.mobile);
    }

    public void preLoginWithCallback(final AuthListener callback) {
        WoLoginService.getUniAccountHelper().login(10000, new ResultListener() {
            @Override
            public void onResult(String response) {
                status = WoPreLoginStatus.parse(response);
                Logger.logError("====== 1.2 Pre-Login Wo SDK: %s", hasValidStatus());
                Logger.printDebug("****** 1.2 Pre-Login Wo SDK: %s", response);
                callback.onResult(status.resultCode, status.resultMsg);
            }
        });
    }

    public void preLoginForResult(final PayCallback<WoPreLoginStatus> callback) {
        // A result with code 0 that has not expired is reused: the callback gets a plain success
        // and no new request is made.
        if (hasValidStatus()) {
            Logger.logObject("====== 2.1.0 Wo SDK use current preLogin state");
            callback.onResult(new Result<WoPreLoginStatus>(Result.SUCCESS));
            return;
        }
        WoLoginService.getUniAccountHelper().login(10000, new ResultListener() {
            @Override
            public void onResult(String response) {
                status = WoPreLoginStatus.parse(response);
                Logger.logError("====== 2.1.1 Wo SDK preLogin: %s", hasValidStatus());
                Logger.printDebug("****** 2.1.1 Wo SDK preLogin: %s", response);
                // Passes the code, whether the parsed status is valid (code 0 and not yet expired)
                // and the message.
                callback.onResult(new Result<>
                        ((int) status.resultCode, status.isValid(), status.resultMsg));
            }
        });
    }

    public String getAccessCode() {
        return status != null ? status.accessCode : "";
    }
}
