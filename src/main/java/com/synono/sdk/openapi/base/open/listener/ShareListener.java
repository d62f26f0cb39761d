/*
 * Failure callback for the share methods of UserBaseProxy, carrying a code and a message.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface ShareListener {
    void onShareFailure(int code, String msg);
}
