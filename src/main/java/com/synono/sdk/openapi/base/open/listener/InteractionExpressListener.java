/*
 * Error callback for ADBaseProxy.showInteractionExpress; it reports only failures, with a code.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface InteractionExpressListener {
    void onError(int code, String msg);
}
