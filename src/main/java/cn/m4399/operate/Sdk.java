/*
 * Process-wide SDK entry point holding the init config, a config fetcher and a LoginHelper that
 * keeps the current login implementation. init stores the config, fetches the client config and
 * negotiates an implementation, reporting only a code and message. login and startLogin require
 * isInited, fetch the config again and negotiate: login passes the listener to the chosen
 * implementation, and startLogin goes through LoginNegotiator and NegotiationCallback.
 * applyAccount hands a secret to the implementation from the last negotiation.
 */
package cn.m4399.operate;

import android.app.Activity;

public class Sdk {
    public final ConfigFetcher configFetcher = new ConfigFetcher();
    public final LoginHelper accountNegotiator = new LoginHelper();
    /**
     * Null until init; isInited depends on it.
     */
    public InitConfig config;
    /**
     * Set only through setLoginListener from NegotiationCallback; applyAccount sends its failures
     * here.
     */
    public LoginListener loginListener;

    public Sdk() {
    }

    /**
     * The holder class is initialized on first access, so the single instance is created lazily
     * and without explicit locking.
     */
    public static Sdk getInstance() {
        return InstanceHolder.getInstance();
    }

    public String getAppId() {
        return config.getAppId();
    }

    /**
     * Reports code 80103, the same code used for "not inited", until an implementation has been
     * negotiated.
     */
    public PreLoginStatus getError() {
        return accountNegotiator.getLoginImpl() == null ?
                new PreLoginStatus(80103L, "UN", "") : accountNegotiator.getLoginImpl().getPreLoginStatus();
    }

    public boolean isInited() {
        return config != null && SdkContext.getAppContext() != null;
    }

    public LoginImpl getCurrentAccount() {
        return accountNegotiator.getLoginImpl();
    }

    /**
     * Returns the {@link LoginListener} of the current login session.
     */
    public LoginListener getLoginListener() {
        return loginListener;
    }

    public void init(final RequestOptions options, final InitConfig configInfo, final AuthListener listener) {
        // The config is assigned before the fetch, so isInited can report true while the init
        // fetch is still pending or after it has failed.
        config = configInfo;
        Logger.logErrorAlways("====== 1.0 Init SDK: %s, %s, %s", getSdkVersion(), options.isCancelable(), configInfo.getAppId());

        configFetcher.fetchOnInit(new PayCallback<ClientConfig>() {
            @Override
            public void onResult(final Result<ClientConfig> result) {
                if (result.isSuccess()) {
                    getNegotiator(Sdk.this).login(result.getData(), new LoginHelper.LoginCallback() {
                        @Override
                        public void onLoginResult(long code, String message, LoginImpl loginImpl) {
                            // init reports the negotiation outcome only; the chosen implementation
                            // is not started here.
                            listener.onResult(code, message);
                        }
                    });
                } else
                    listener.onResult(result.getCode(), result.getMessage());
            }
        });
    }

    public void login(final AuthListener listener) {
        if (!isInited()) {
            listener.onResult(80103L, ResUtils.getString(ResUtils.stringId("m4399_login_error_not_inited")));
            return;
        }
        if (listener == null) {
            Logger.logErrorMessage("OnResultListener invalid, error code: %s", 2L);
            return;
        }
        configFetcher.fetchOnLogin(new PayCallback<ClientConfig>() {
            @Override
            public void onResult(final Result<ClientConfig> result) {
                if (result.isSuccess()) {
                    getNegotiator(Sdk.this).login(result.getData(), new LoginHelper.LoginCallback() {
                        @Override
                        public void onLoginResult(long code, String message, LoginImpl loginImpl) {
                            Logger.logError("====== 2.0 Login-%s canSupport",
                                    loginImpl == null ? "None" : loginImpl.getName());
                            // Code 0 with an implementation hands the listener to that
                            // implementation; any other outcome reports the code and message
                            // directly.
                            if (code == 0 && loginImpl != null)
                                loginImpl.login(listener);
                            else
                                listener.onResult(code, message);
                        }
                    });
                } else
                    listener.onResult(result.getCode(), result.getMessage());
            }
        });
    }

    public void startLogin(Activity activity, LoginListener listener, LoginOptions options, LabelSource labelSource) {
        if (!checkLoginArgs(activity, listener, options))
            return;

        // A new LoginNegotiator per call carries this call's activity, listener, label and options
        // through the asynchronous fetch.
        configFetcher.fetchOnLogin(new LoginNegotiator(this, listener, activity, labelSource, options));
    }

    public void applyAccount(ConfigInfo c) {
        Logger.logError("======= Account Negotiation: %s", c);
        // With no implementation negotiated, 100002 goes to the session listener, which may be
        // null and is then only logged.
        if (accountNegotiator.getLoginImpl() == null) {
            notifyLoginResult(loginListener, 100002L, ResUtils.getString(ResUtils.stringId("m4399_login_error_object_dead")));
            return;
        }

        accountNegotiator.getLoginImpl().applyAccount(c.getSecret());
    }

    /**
     * Checks run in order: null listener is only logged, null options gives 4, a dead activity
     * gives 1 and not inited gives 80103; so a null options with an uninitialized SDK reports 4.
     */
    private boolean checkLoginArgs(Activity activity, LoginListener listener, LoginOptions options) {
        if (listener == null) {
            Logger.logErrorMessage("OnLoginFinishedListener invalid, error code: %s", 2L);
            return false;
        }
        if (options == null) {
            notifyLoginResult(listener, 4L, ResUtils.getString(ResUtils.stringId("m4399_login_error_invalid_negotiation")));
            return false;
        }
        if (!ActivityUtils.isAlive(activity)) {
            notifyLoginResult(listener, 1L,
                    "'Activity activity' invalid: null or is finishing");
            return false;
        }
        if (!isInited()) {
            notifyLoginResult(listener, 80103L, ResUtils.getString(ResUtils.stringId("m4399_login_error_not_inited")));
            return false;
        }
        Logger.printObject("====== 2.0 Login-Check args: OK ======");
        return true;
    }

    public static void notifyLoginResult(LoginListener listener, long code, String message) {
        // A null listener is only logged, so the result is dropped.
        if (listener != null)
            listener.onLoginFinished(code, message, null);
        else
            Logger.printDebug("OnLoginFinishedListener invalid, maybe disposed, error code: %s", code);
    }

    public static String getSdkVersion() {
        return "2.3.0";
    }

    /**
     * Static accessors that LoginNegotiator and NegotiationCallback use to reach the instance's
     * fields.
     */
    public static LoginHelper getNegotiator(Sdk sdk) {
        return sdk.accountNegotiator;
    }

    public static LoginListener setLoginListener(Sdk sdk, LoginListener listener) {
        sdk.loginListener = listener;
        return listener;
    }

    public static final class InstanceHolder {
        public static final Sdk instance = new Sdk();

        public static Sdk getInstance() {
            return instance;
        }
    }
}
