/*
 * Signs a user in through the CtAuth carrier SDK. CtAuth is configured with the telecom app id and
 * secret, either by init or lazily in startLogin. startLogin then runs a pre-login through
 * SessionStore and, on success, opens the carrier's authorization page. When that page reports
 * success, the handler keeps the CtAuthResult and the login token and calls LoginHelper2 with
 * signed parameters; applyAccount reuses both later, so it depends on a prior successful
 * authorization.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;

import java.util.HashMap;
import java.util.Map;

public class CtLoginHandler implements LoginImpl {
    private final String providerName;
    private String loginToken;
    private final SessionStore sessionStore;
    private boolean inited;
    /**
     * Set in startAuth's success branch. buildParams reads its codes, so it must be set before
     * applyAccount or a login call.
     */
    private CtAuthResult authResult;

    public CtLoginHandler() {
        // The provider name is fixed from CarrierType.current() when the handler is created.
        providerName = CarrierType.current().name();
        sessionStore = new SessionStore();
    }

    @Override
    public String getName() {
        return providerName;
    }

    @Override
    public boolean isInited() {
        return inited;
    }

    @Override
    public void init(ClientConfig thirdPartyConfig, AuthListener callback) {
        initSdk(thirdPartyConfig);

        sessionStore.init(callback);
    }

    private void initSdk(ClientConfig thirdPartyConfig) {
        // get appId & appKey
        String appId = thirdPartyConfig.getTelecomAppId();
        String appKey = thirdPartyConfig.getTelecomSecret();

        CtAuth.getInstance().init(SdkContext.getAppContext(), appId, appKey, null);

        // Marked inited right after CtAuth.init returns, without waiting for any result.
        this.inited = true;
        Logger.info("====== 1.2 Init 3rd service: %s ======", getName() + ", " + isInited());
    }

    @Override
    public PreLoginStatus getPreLoginStatus() {
        return sessionStore.getPreLoginInfo();
    }

    @Override
    public void login(final AuthListener callback) {
        // When not inited, the callback gets code 80103 with the localized not-inited message, and
        // no pre-login runs.
        if (isInited()) {
            sessionStore.preLogin(new PayCallback<CtAuthResult>() {
                @Override
                public void onResult(Result<CtAuthResult> result) {
                    // Forwards only the result's code and message; the CtAuthResult itself is
                    // dropped.
                    callback.onResult(result.getCode(), result.getMessage());

                }
            });

            return;
        }
        String msg = ResUtils.getString(ResUtils.stringId("m4399_login_error_not_inited"));

        callback.onResult(80103L, msg);

    }

    @Override
    public void startLogin(Activity activity, ClientConfig config, LabelSource uiConfig, LoginListener failCallback, LoginOptions callback) {
        // Unlike login, this initializes CtAuth on demand from the given config instead of
        // failing.
        if (!inited) {
            initSdk(config);

            Logger.info("====== 3.1 Login-Ct: 3rd service OK: %s", inited);
        }

        sessionStore.preLogin(new PayCallback<CtAuthResult>() {
            @Override
            public void onResult(Result<CtAuthResult> result) {
                if (result.isSuccess()) {
                    // The login token comes from the config passed to this call and stays for
                    // later applyAccount calls.
                    loginToken = config.getTelecomApi();

                    startAuth(activity, uiConfig, callback);
                } else {
                    // Pre-login failure is reported to the failCallback given here; failures after
                    // the page opens go to the Sdk's login listener instead.
                    Sdk.notifyLoginResult(failCallback, result.getCode(), result.getMessage());

                }

            }
        });
    }

    /**
     * 打开授权页
     */
    private void startAuth(final Activity activity, LabelSource uiConfig, final LoginOptions loginCb) {
        final LoginListener failCallback = Sdk.getInstance().getLoginListener();

        CtAuthUiBuilder loginUiBuilder = new CtAuthUiBuilder(activity.getLayoutInflater());
        Logger.debug("====== 3.2 Login-Ct use 3rd service...");
        // 打开授权页
        CtAuth.getInstance().openAuthActivity(
                activity, loginUiBuilder.buildPageConfig(uiConfig), loginUiBuilder.buildViewConfig(uiConfig), new ResultListener() {
                    @Override
                    public void onResult(String data) {
                        // 关闭授权页
                        CtAuth.getInstance().finishAuthActivity();

                        CtAuthResult authInfo = CtAuthResult.parse(data);

                        Logger.info("====== 3.3 Login-Ct callback: %s", authInfo.isSuccess());
                        // On success the result is stored in authResult before buildParams reads
                        // it, and the username sent is empty.
                        if (authInfo.isSuccess()) {
                            authResult = authInfo;

                            LoginHelper2.loginWithParams(loginToken, buildParams(""), failCallback, loginCb);
                        } else {
                            Sdk.notifyLoginResult(failCallback, authInfo.getCode(), authInfo.getMessage());
                        }
                        // Runs on both branches, after every page result.
                        sessionStore.release();
                    }
                }

        );
    }

    @SuppressWarnings("SameParameterValue")
    @Override
    public void applyAccount(String sessionKey) {
     // Reuses loginToken and authResult from the last successful authorization, with sessionKey as
     // the username; this overload passes no LoginOptions.
     LoginHelper2.loginWithParams(loginToken, buildParams(sessionKey), Sdk.getInstance().getLoginListener());

    }

    /**
     * Holds six entries. The sign covers access code, auth code, Sdk app id, package name and
     * session, in that order, so a change to any of them changes the signature.
     */
    private Map<String, String> buildParams(String session) {
        String appKey = Sdk.getInstance().getAppId();
        String packageName = AppUtils.getPackageName();
        final Map<String, String> params = new HashMap<>();
        params.put("accessCode", authResult.accessCode);
        params.put("authCode", authResult.authCode);
        params.put("clientId", appKey);
        params.put("packageName", packageName);
        params.put("username", session);
        params.put("sign", AppUtils.sign(authResult.accessCode, authResult.authCode, appKey, packageName, session));
        return params;
    }

}
