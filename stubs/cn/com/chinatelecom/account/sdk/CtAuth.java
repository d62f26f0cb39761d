/*
 * Every pre-login and auth page call answers at once, on the calling thread, with NOT_AVAILABLE.
 * init and finishAuthActivity do nothing.
 */
package cn.com.chinatelecom.account.sdk;

import android.content.Context;

/**
 * Stand-in for China Telecom's one-tap login SDK (CtAuth): there is no carrier network here, so
 * pre-login and the auth page answer "not available" (a non-zero result) and the caller's own
 * fallbacks run. Called members only.
 */
public class CtAuth {
    public static final String NOT_AVAILABLE = "{\"result\":-8001,\"msg\":\"carrier login not available here\"}";
    private static final CtAuth INSTANCE = new CtAuth();

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appSecret, TraceLogger logger) {
    }

    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        listener.onResult(NOT_AVAILABLE);
    }

    public void openAuthActivity(Context context, AuthPageConfig pageConfig, AuthViewConfig viewConfig,
                                 ResultListener listener) {
        listener.onResult(NOT_AVAILABLE);
    }

    public void finishAuthActivity() {
    }
}
