/*
 * Subclasses set the proxy fields and call these hooks. Each outcome flows from a proxy into one
 * of the four listener objects, then through innerGlobalListener, which updates the login fields,
 * and on to the game's listener. Activity lookup prefers the activity passed to initDefault and
 * falls back to the front one LifecycleHelper saw. The class also reads the channel code from
 * SDKConfigHelper, toggles logging and test mode, brings the launcher page forward, requests
 * permissions and starts upgrades through AppUpgrader.
 */
package com.synono.sdk.openapi.union;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.synono.sdk.openapi.base.open.bean.DeviceInfo;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.bean.PayInfo;
import com.synono.sdk.openapi.base.open.bean.UpgradeInfo;
import com.synono.sdk.openapi.base.open.bean.UserData;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.listener.InitListener;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.listener.PermissionListener;
import com.synono.sdk.openapi.base.open.listener.SDKGlobalListener;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.permission.PermissionCheckUtils;
import com.synono.sdk.openapi.base.open.proxy.ADBaseProxy;
import com.synono.sdk.openapi.base.open.proxy.APIBaseProxy;
import com.synono.sdk.openapi.base.open.proxy.OAIDBaseProxy;
import com.synono.sdk.openapi.base.open.proxy.PayBaseProxy;
import com.synono.sdk.openapi.base.open.proxy.UserBaseProxy;
import com.synono.sdk.openapi.base.open.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * What the union SDK keeps: its proxies, the application and the game's activity, the login state,
 * and the default listeners that turn each proxy's outcome into a result code for the game's
 * SDKGlobalListener (1000/1001 init, 2000/2001 login, 3000/3001 logout, 4000/4001 pay).
 */
public abstract class BaseSdk implements APIBaseProxy, UserBaseProxy, PayBaseProxy, ADBaseProxy, OAIDBaseProxy {
    /**
     * All six proxies start null and are set by a subclass; nothing here checks them except the
     * type test in requestPermission.
     */
    protected APIBaseProxy apiProxy;
    protected AccessTrackerProxy trackerProxy;
    protected OAIDBaseProxy oaidProxy;
    protected ADBaseProxy adProxy;
    protected UserBaseProxy userProxy;
    protected PayBaseProxy payProxy;

    protected DeviceInfo deviceInfo;
    protected String androidId = "";
    protected String imei = "";
    protected String uuid = "";

    /** Set while a login is under way; cleared by its outcome. */
    protected volatile boolean loggingIn;
    protected UserData userData;
    protected UserInfo userInfo;
    protected JYGameInfo gameInfo;

    protected Context baseContext;
    protected Application application;
    /**
     * Weak so a finished activity can be collected; it stays empty until initDefault runs.
     */
    protected WeakReference<Activity> contextActivity = new WeakReference<>(null);
    protected boolean debugMode;
    protected SDKGlobalListener sdkGlobalListener;

    /**
     * Keeps the login state in step with each result, then hands it to the game's listener.
     */
    public final SDKGlobalListener innerGlobalListener = (reqCode, data, error) -> {
        // State changes before the game's listener runs, so code inside its callback already sees
        // the new login state.
        switch (reqCode) {
            case 2000:
                userData = (UserData) data;
                loggingIn = false;
                break;
            case 2001:
            // 2002 also ends a login attempt; none of this class's listeners send it.
            case 2002:
                loggingIn = false;
                break;
            case 3000:
                // A successful logout drops both user objects; a failed one (3001) keeps them.
                userData = null;
                userInfo = null;
                break;
            default:
                break;
        }
        // With no game listener set, results still update the state here but are otherwise
        // dropped.
        if (sdkGlobalListener != null) {
            sdkGlobalListener.onResult(reqCode, data, error);
        }
    };

    protected final InitListener initListener = new InitListener() {
        @Override
        public void onInitSuccess() {
            innerGlobalListener.onResult(1000, null, null);
        }

        @Override
        public void onInitFailure(int code, String msg) {
            innerGlobalListener.onResult(1001, null, error(code, msg));
        }
    };

    protected final LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoginSuccess(UserInfo info) {
            // userInfo keeps the object as given, while the game receives the UserData built from
            // it, which the switch above also stores.
            userInfo = info;
            innerGlobalListener.onResult(2000, UserInfo.createUserData(info), null);
        }

        @Override
        public void onLoginFailure(int code, String msg) {
            innerGlobalListener.onResult(2001, null, error(code, msg));
        }
    };

    protected final LogoutListener logoutListener = new LogoutListener() {
        @Override
        public void onLogoutSuccess() {
            innerGlobalListener.onResult(3000, null, null);
        }

        @Override
        public void onLogoutFailure(int code, String msg) {
            innerGlobalListener.onResult(3001, null, error(code, msg));
        }
    };

    protected final PayListener payListener = new PayListener() {
        @Override
        public void onPaySuccess(PayInfo payInfo) {
            innerGlobalListener.onResult(4000, payInfo, null);
        }

        @Override
        public void onPayFailure(PayInfo payInfo, int code, String msg) {
            innerGlobalListener.onResult(4001, payInfo, error(code, msg));
        }
    };

    /**
     * Wraps a proxy's code and message in the Error that the game's listener receives.
     */
    static SDKGlobalListener.Error error(int code, String msg) {
        return SDKGlobalListener.Error.Builder.create().setErrorCode(code).setErrorMsg(msg).build();
    }

    public abstract void initTracker(Application application);

    @Override
    public void attachBaseContext(Context base) {
        baseContext = base;
    }

    @Override
    public void applicationOnCreate(Application application) {
        this.application = application;
    }

    public void setSDKGlobalListener(SDKGlobalListener listener) {
        sdkGlobalListener = listener;
    }

    /** Remembers the game's activity, which the SDK's dialogs and requests use. */
    protected void initDefault(Activity activity) {
        contextActivity = new WeakReference<>(activity);
    }

    protected Activity currentActivity() {
        Activity activity = contextActivity.get();
        // If the saved activity was collected or never set, the last activity LifecycleHelper saw
        // created or resumed is used instead; that may also be null.
        return activity != null ? activity : LifecycleHelper.getInstance().getCurrentActivity();
    }

    protected Context currentContext() {
        // Whatever attachBaseContext stored; null before it runs.
        return baseContext;
    }

    protected Application currentApplication() {
        return application;
    }

    /** The channel code the SDK config names; "" when it names none. */
    protected String getDefaultChannel(Context context) {
        String channel = SDKConfigHelper.getInstance().getSDKConfigValue("channel");
        // A missing value becomes "", so callers need no null check.
        return channel == null ? "" : channel;
    }

    /** The config holds one channel code, which also names the channel. */
    protected String getDefaultChannelName(Context context) {
        return getDefaultChannel(context);
    }

    protected void applyVerbose(boolean debug) {
        // LogUtils.verbose is static, so this switches logging for the whole process, not for one
        // instance.
        LogUtils.verbose = debug;
    }

    protected void applyDebugMode(boolean isTest) {
        debugMode = isTest;
    }

    /** Brings the game's main page (its launcher activity) to the front. */
    protected void showDefaultPage(Activity activity) {
        // getLaunchIntentForPackage returns null when the app has no launcher activity, and then
        // nothing happens. REORDER_TO_FRONT moves an existing instance forward instead of stacking
        // a new one.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    /** Asks for the permissions the SDK needs that are not granted yet. */
    public void requestPermission(Activity activity, PermissionListener listener) {
        // Only a JYSdkProxy carries the permission list; any other proxy, or none, yields an empty
        // array.
        String[] permissions = apiProxy instanceof JYSdkProxy ? ((JYSdkProxy) apiProxy).requiredPermissions : new String[0];
        PermissionCheckUtils.requestPermissions(activity, permissions, listener);
    }

    protected void handleUpgrade(Activity activity, UpgradeInfo upgradeInfo) {
        // Without an activity, an info object or a download url, the upgrade is only logged;
        // AppUpgrader uses the other fields as it finds them.
        if (activity == null || upgradeInfo == null || TextUtils.isEmpty(upgradeInfo.getDownloadURL())) {
            LogUtils.e("升级信息不完整，无法升级");
            return;
        }
        AppUpgrader.start(activity, upgradeInfo);
    }
}
