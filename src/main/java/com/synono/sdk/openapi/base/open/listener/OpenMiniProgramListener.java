/*
 * Failure callback for UserBaseProxy.openWXMiniProgram, carrying a code and a message.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface OpenMiniProgramListener {
    void onFailure(int code, String msg);
}
