/*
 * Outcome of UserBaseProxy.logout: success, or a failure code and message.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface LogoutListener {
    void onLogoutSuccess();

    void onLogoutFailure(int code, String msg);
}
