package com.unicom.xiaowo.account.shield;

import android.content.Context;

/**
 * Stand-in for China Unicom's one-tap login SDK (UniAccountHelper): there is no carrier network
 * here, so pre-login answers "not available" (a non-zero resultCode) and the caller's own
 * fallbacks run. Called members only.
 */
public class UniAccountHelper {
    public static final String NOT_AVAILABLE = "{\"resultCode\":1,\"resultMsg\":\"carrier login not available here\"}";
    private static final UniAccountHelper INSTANCE = new UniAccountHelper();

    public static UniAccountHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret) {
    }

    /**
     * Calls back at once, ignoring timeoutMs; the SDK waits on the network.
     */
    public void login(int timeoutMs, ResultListener listener) {
        listener.onResult(NOT_AVAILABLE);
    }
}
