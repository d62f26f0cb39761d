/*
 * Error callback for ADBaseProxy.showNativeExpress; it reports only failures, with a code.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface NativeExpressListener {
    void onError(int code, String msg);
}
