/*
 * Hands out UnionSdk's inner listener by reading its field on every call, so this helper keeps no
 * reference of its own.
 */
package com.synono.sdk.openapi.base.open.helper;

import com.synono.sdk.openapi.base.open.listener.SDKGlobalListener;
import com.synono.sdk.openapi.union.UnionSdk;

public class SDKGlobalListenerHelper {
    private static final SDKGlobalListenerHelper instance = new SDKGlobalListenerHelper();

    public static SDKGlobalListenerHelper getInstance() {
        return instance;
    }

    /**
     * The SDK's own listener: it keeps the SDK's login state in step, then hands the result to the
     * game's listener. Plugins report through it.
     */
    public SDKGlobalListener getInnerSDKGlobalListener() {
        return UnionSdk.getInstance().innerGlobalListener;
    }
}
