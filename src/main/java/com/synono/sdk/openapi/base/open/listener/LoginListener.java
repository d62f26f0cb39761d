/*
 * Outcome of UserBaseProxy.login: the logged-in UserInfo, or a failure code and message.
 */
package com.synono.sdk.openapi.base.open.listener;

import com.synono.sdk.openapi.base.open.model.UserInfo;

public interface LoginListener {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailure(int code, String msg);
}
