/*
 * Contract for an OAID provider: initOAID with a Context, then read the id, the support flag and
 * the error code.
 */
package com.synono.sdk.openapi.base.open.proxy;

import android.content.Context;

/**
 * The device advertising id (OAID) plugin.
 */
public interface OAIDBaseProxy {
    void initOAID(Context context);

    String getOAID();

    boolean isSupportOaid();

    int getErrorCode();
}
