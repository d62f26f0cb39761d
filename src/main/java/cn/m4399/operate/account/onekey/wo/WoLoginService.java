/*
 * Adapts the carrier one-tap login library to the SDK's LoginImpl contract. init and startLogin
 * set up UniAccountHelper, and WoPreLoginHelper then runs a pre-login. When startLogin's pre-login
 * succeeds, it stores the API default as authCode and opens WoLoginActivity, which reads authPage
 * and loginCallback back from this object. The callback built here takes the page's result, stores
 * it as the access token and signs it with app id, package name and username for LoginHelper2. It
 * then clears itself and starts a fresh pre-login.
 */
package cn.m4399.operate.account.onekey.wo;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.AppUtils;
import cn.m4399.operate.AuthListener;
import cn.m4399.operate.CarrierType;
import cn.m4399.operate.ClientConfig;
import cn.m4399.operate.LabelSource;
import cn.m4399.operate.LoginHelper2;
import cn.m4399.operate.LoginImpl;
import cn.m4399.operate.LoginListener;
import cn.m4399.operate.LoginOptions;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.PreLoginStatus;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.Sdk;
import cn.m4399.operate.SdkContext;

import com.unicom.xiaowo.account.shield.UniAccountHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 联通登录包装
 */
public class WoLoginService implements LoginImpl {
    public static final int REQUEST_CODE = 10000;
    /**
     * Set by initThirdSdk and never reset to false in this class.
     */
    public boolean initialized;
    /**
     * Set to config.getApiDefault() once startLogin's pre-login succeeds; passed first to
     * LoginHelper2.
     */
    public String authCode;
    public String accessToken;
    public LabelSource authPage;
    public PayCallback<String> loginCallback;
    public final WoPreLoginHelper loginHelper = new WoPreLoginHelper();

    @Override
    public boolean isInited() {
        return initialized;
    }

    @Override
    public void init(ClientConfig config, AuthListener listener) {
        initThirdSdk(config);
        // The pre-login starts right after library init and reports to listener.
        loginHelper.preLoginWithCallback(listener);
    }

    private void initThirdSdk(ClientConfig config) {
        getUniAccountHelper().init(SdkContext.getAppContext(),
            config.getAppId(), config.getAppSecret());
        initialized = true;
        Logger.logError("====== 1.2 Init 3rd service: %s, %s ", getName(), isInited());
    }

    @Override
    public String getName() {
        return CarrierType.Unicom.name();
    }

    @Override
    public void login(final AuthListener listener) {
        if (isInited()) {
            loginHelper.preLoginForResult(new PayCallback<WoPreLoginStatus>() {
                @Override
                public void onResult(Result<WoPreLoginStatus> data) {
                    listener.onResult(data.getCode(), data.getMessage());
                }
            });
        } else {
            // Without init, reports a not-initialised result instead of running a pre-login.
            listener.onResult(80103L,
                ResUtils.getText(ResUtils.string("m4399_login_error_not_inited")));
        }
    }

    @Override
    public PreLoginStatus getPreLoginStatus() {
        return loginHelper.createLoginInfo();
    }

    @Override
    public void startLogin(final Activity activity, final ClientConfig config,
                           final LabelSource authPage, final LoginListener listener,
                           final LoginOptions options) {
        // Initialises on demand, so startLogin works even when init was never called.
        if (!isInited()) {
            initThirdSdk(config);
            Logger.logError("====== 3.1 Login-Wo: 3rd service OK: %s", isInited());
        }

        loginHelper.preLoginForResult(new PayCallback<WoPreLoginStatus>() {
            @Override
            public void onResult(Result<WoPreLoginStatus> data) {
                if (data.isSuccess()) {
                    // authCode must be set before the page opens, because the login callback reads
                    // it later.
                    setAuthCode(WoLoginService.this, config.getApiDefault());
                    startLoginFlow(WoLoginService.this, activity, authPage, options);
                } else {
                    // A failed pre-login ends here and the page is never shown.
                    Sdk.notifyLoginResult(listener, data.getCode(), data.getMessage());
                }
            }
        });
    }

    public static void startLoginFlow(WoLoginService service, Activity activity, LabelSource authPage, LoginOptions options) {
        service.startWoLoginActivity(activity, authPage, options);
    }

    public static String setAuthCode(WoLoginService service, String apiDefault) {
        service.authCode = apiDefault;
        return apiDefault;
    }

    public static String getAuthCode(WoLoginService service) {
        return service.authCode;
    }

    private void startWoLoginActivity(Activity activity, LabelSource authPage,
                                      final LoginOptions options) {
        // A null authPage becomes a default LabelSource so both the activity and the transition
        // below can read it.
        this.authPage = authPage == null ? new LabelSource() : authPage;
        // The listener is captured when the page opens, so a later change to the SDK's listener
        // does not reach this login.
        final LoginListener listener = Sdk.getInstance().getLoginListener();
        loginCallback = new PayCallback<String>() {
            @Override
            public void onResult(final Result<String> authResult) {
                Logger.logError("====== 3.3 Login-Wo callback: %s", authResult.isSuccess());
                Logger.printDebug("****** 3.3 Login-Wo callback: %s", authResult);
                if (authResult.isSuccess()) {
                    // The page's result data becomes the access token that buildSignedParams
                    // signs, here with an empty username.
                    setAccessToken(WoLoginService.this, authResult.getData());
                    LoginHelper2.loginWithParams(getAuthCode(WoLoginService.this),
                        buildSignedParams(WoLoginService.this, ""),
                        listener,
                        options);
                } else {
                    Sdk.notifyLoginResult(listener,
                        authResult.getCode(), authResult.getMessage());
                }
                // Runs on both branches, so the callback serves one result only.
                setLoginCallback(WoLoginService.this, null);
                getLoginHelper(WoLoginService.this).preLogin(); // 重新预登录
            }
        };
        Logger.logObject("====== 3.2 Login-Wo start activity...");
        Intent intent = new Intent(activity, WoLoginActivity.class);
        // The masked number and access code from the latest pre-login go to the page as extras.
        intent.putExtra(WoLoginActivity.KEY_PHONE_NO, loginHelper.getMobile());
        intent.putExtra(WoLoginActivity.KEY_ACCESS_CODE, loginHelper.getAccessCode());

        activity.startActivity(intent);
        activity.overridePendingTransition(this.authPage.getActivityEnterAnim(),
            this.authPage.getActivityExitAnim());
    }

    public static WoPreLoginHelper getLoginHelper(WoLoginService service) {
        return service.loginHelper;
    }

    public static PayCallback setLoginCallback(WoLoginService service, PayCallback o) {
        service.loginCallback = o;
        return o;
    }

    public static String setAccessToken(WoLoginService service, String access_token) {
        service.accessToken = access_token;
        return access_token;
    }

    public static Map<String, String> buildSignedParams(WoLoginService service, String username) {
        return service.buildSignedParams(username);
    }

    @Override
    public void applyAccount(String preloginStatus) {
        // Signs with preloginStatus as the username, using the authCode and accessToken left by
        // the last login flow.
        LoginHelper2.loginWithParams(authCode, buildSignedParams(preloginStatus),
            Sdk.getInstance().getLoginListener());
    }

    private Map<String, String> buildSignedParams(String username) {
        String clientId = Sdk.getInstance().getAppId();
        Map<String, String> map = new HashMap<>();
        String packageName = AppUtils.getPackageName();
        map.put("accessToken", accessToken);
        map.put("clientId", clientId);
        map.put("packageName", packageName);
        map.put("username", username);
        // sign is computed from the same four values that are sent beside it, so changing any of
        // them changes the signature.
        map.put("sign", AppUtils.sign(accessToken, clientId, packageName, username));
        return map;
    }

    public PayCallback<String> getLoginCallback() {
        return loginCallback;
    }

    public LabelSource getAuthPage() {
        return authPage;
    }

    public static UniAccountHelper getUniAccountHelper() {
        return UniAccountHelper.getInstance();
    }
}
