/*
 * Error callback for ADBaseProxy.showFullScreenVideo; it reports only failures, with a code.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface FullScreenVideoListener {
    void onError(int code, String msg);
}
