/*
 * Per-carrier contract for one-tap login. init takes the client config and an auth listener, and
 * startLogin drives the auth page and reports through the login listener or, when several accounts
 * come back, the options.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * One carrier's one-tap login (see CarrierType): init, pre-login check, the auth page, and the
 * account chosen after a multi-account answer.
 */
public interface LoginImpl {
    String getName();

    boolean isInited();

    void init(ClientConfig config, AuthListener listener);

    void login(AuthListener listener);

    PreLoginStatus getPreLoginStatus();

    void startLogin(Activity activity, ClientConfig config, LabelSource authPage, LoginListener listener,
                    LoginOptions options);

    void applyAccount(String username);
}
