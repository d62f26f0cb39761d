/*
 * Keeps one pre-login result from the CtAuth SDK in the public session field, which init,
 * preLogin, getPreLoginInfo and release all share. Both init and preLogin overwrite the field from
 * the SDK's asynchronous answer. Only preLogin reuses the field while isValid holds. release
 * clears it, so the next preLogin asks the SDK again.
 */
package cn.m4399.operate;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;

/**
 * Holds the China Telecom pre-login (the session an auth page starts from) while it is valid.
 */
public class SessionStore {
    public CtAuthResult session;

    /** Pre-logs in and tells the callback its code and message. */
    public void init(final AuthListener callback) {
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String response) {
                // The field is replaced whether the answer is valid or not, so a failed pre-login
                // also becomes the stored session and getPreLoginInfo reports its code.
                session = CtAuthResult.parse(response);
                Logger.logError("====== 1.2 Pre-Login Ct SDK: %s", session.isValid());
                callback.onResult(session.getCode(), session.getMessage());
            }
        });
    }

    /** Reuses a still valid session, else asks the SDK again. */
    public void preLogin(final PayCallback<CtAuthResult> callback) {
        // A null or invalid session falls through to a fresh SDK request; a cached valid one is
        // answered at once on the caller's thread.
        if (session != null && session.isValid()) {
            callback.onResult(new Result<>(Result.SUCCESS, session));
            return;
        }
        CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
            @Override
            public void onResult(String response) {
                session = CtAuthResult.parse(response);
                Logger.logError("====== 2.1 Ct SDK preLogin: %s", session.isValid());
                callback.onResult(new Result<>(session.getCode(), session.isValid(), session.getMessage(), session));
            }
        });
    }

    public PreLoginStatus getPreLoginInfo() {
        // With no session yet, a fixed status of code 80104, operator "CT" and an empty number is
        // returned instead of null.
        return session == null ? new PreLoginStatus(80104L, "CT", "")
                : new PreLoginStatus(session.getCode(), session.operatorType, session.number);
    }

    /** The session is used up by an auth page: the next one pre-logs in again. */
    public void release() {
        session = null;
    }
}
