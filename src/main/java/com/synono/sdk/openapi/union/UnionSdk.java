/*
 * Acts as the single entry point through which a host app and game reach lifecycle forwarding,
 * OAID, login and role reporting, sharing, payment and ads, routing these calls to six proxy
 * objects held in fields inherited from BaseSdk. attachBaseContext builds the proxies: the api and
 * tracker proxies directly, the OAID proxy by class name through PluginFactory, and the ad, user
 * and pay proxies from core plugin classes with Access plugin fallbacks. applicationOnCreate then
 * starts AD, tracker, user and pay setup, and the activity-level init hands off to the api proxy,
 * whose isSDKInited answer gates login, logout, pay and account switching. Most public calls wrap
 * their work in Run.onUiAsync and then record a named event through EventTracker. When a proxy is
 * null, the deferred work logs and, where a listener is given, reports code -1 to it.
 */
package com.synono.sdk.openapi.union;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.synono.sdk.openapi.base.open.bean.ADSize;
import com.synono.sdk.openapi.base.open.bean.DeviceInfo;
import com.synono.sdk.openapi.base.open.bean.JYGameInfo;
import com.synono.sdk.openapi.base.open.bean.PayInfo;
import com.synono.sdk.openapi.base.open.bean.PayOrderData;
import com.synono.sdk.openapi.base.open.bean.UpgradeInfo;
import com.synono.sdk.openapi.base.open.bean.UserData;
import com.synono.sdk.openapi.base.open.factory.PluginFactory;
import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.base.open.listener.BackPressedListener;
import com.synono.sdk.openapi.base.open.listener.BannerListener;
import com.synono.sdk.openapi.base.open.listener.FullScreenVideoListener;
import com.synono.sdk.openapi.base.open.listener.InitListener;
import com.synono.sdk.openapi.base.open.listener.InteractionExpressListener;
import com.synono.sdk.openapi.base.open.listener.LoginListener;
import com.synono.sdk.openapi.base.open.listener.LogoutListener;
import com.synono.sdk.openapi.base.open.listener.NativeExpressListener;
import com.synono.sdk.openapi.base.open.listener.OpenMiniProgramListener;
import com.synono.sdk.openapi.base.open.listener.PayListener;
import com.synono.sdk.openapi.base.open.listener.PreLoadADListener;
import com.synono.sdk.openapi.base.open.listener.RewardVideoListener;
import com.synono.sdk.openapi.base.open.listener.ShareListener;
import com.synono.sdk.openapi.base.open.listener.SplashListener;
import com.synono.sdk.openapi.base.open.model.AppInfo;
import com.synono.sdk.openapi.base.open.model.UserInfo;
import com.synono.sdk.openapi.base.open.proxy.ADBaseProxy;
import com.synono.sdk.openapi.base.open.proxy.OAIDBaseProxy;
import com.synono.sdk.openapi.base.open.proxy.PayBaseProxy;
import com.synono.sdk.openapi.base.open.proxy.UserBaseProxy;
import com.synono.sdk.openapi.base.open.utils.LogUtils;

/**
 * sdk 入口类
 */
public class UnionSdk extends BaseSdk {
    /**
     * Holds the lazily created singleton. It is volatile so that a thread seeing a non-null value
     * in the unlocked check of getInstance also sees a fully constructed object.
     */
    public static volatile UnionSdk instance;

    /**
     * Builds all six proxies and must run before any init method or any call that reads a proxy,
     * because every proxy use below checks for null and quietly skips or fails the request when it
     * finds one. The ad, user and pay proxies are first tried from the core plugin classes and
     * then, when the factory yields null, from the Access plugin classes. If both yield null, the
     * field stays null.
     */
    private void initPlugins(Context context) {
        apiProxy = new AccessApiProxy();
        trackerProxy = new AccessTrackerProxy();
        // The OAID proxy has no fallback class. A null here leaves getOAID returning "",
        // isSupportOaid returning false and getErrorCode returning 0.
        oaidProxy = (OAIDBaseProxy) PluginFactory.newPluginContext("com.synono.sdk.oaid.proxy.plugin.OAIDPlugin", context);
        //尝试加载核心Core中的Plugin
        adProxy = (ADBaseProxy) PluginFactory.newPluginContext("com.synono.sdk.core.proxy.plugin.channel.ADPlugin", context);
        userProxy = (UserBaseProxy) PluginFactory.newPluginContext("com.synono.sdk.core.proxy.plugin.channel.UserPlugin", context);
        payProxy = (PayBaseProxy) PluginFactory.newPluginContext("com.synono.sdk.core.proxy.plugin.channel.PayPlugin", context);
        //加载失败时使用默认的Access实现
        if (adProxy == null) {
            LogUtils.e("fail to new Plugin: com.synono.sdk.core.proxy.plugin.channel.ADPlugin");
            adProxy = (ADBaseProxy) PluginFactory.newPluginContext("com.synono.sdk.openapi.access.channel.AccessADPlugin", context);
        }
        if (userProxy == null) {
            LogUtils.e("fail to new Plugin: com.synono.sdk.core.proxy.plugin.channel.UserPlugin");
            userProxy = (UserBaseProxy) PluginFactory.newPluginContext("com.synono.sdk.openapi.access.channel.AccessUserPlugin", context);
        }
        if (payProxy == null) {
            LogUtils.e("fail to new Plugin: com.synono.sdk.core.proxy.plugin.channel.PayPlugin");
            payProxy = (PayBaseProxy) PluginFactory.newPluginContext("com.synono.sdk.openapi.access.channel.AccessPayPlugin", context);
        }
    }

    /**
     * deviceInfo starts as an empty built instance. Keeping it non-null is what lets
     * buildDeviceInfo rebuild it later, since that method only rebuilds a non-null value.
     */
    public UnionSdk() {
        deviceInfo = DeviceInfo.Builder.create().build();
    }

    /**
     * Uses double-checked locking. The first null check avoids locking once the instance exists.
     * The second check, inside the lock, stops two threads that both saw null from each creating
     * an instance.
     */
    public static UnionSdk getInstance() {
        if (instance == null) {
            synchronized (UnionSdk.class) {
                if (instance == null) {
                    instance = new UnionSdk();
                }
            }
        }
        return instance;
    }

    /**
     * This setter and the two below only store values. buildDeviceInfo reads them, so they must be
     * set before that call for their values to appear in the result.
     */
    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getChannel(Context context) {
        String channel = "";
        if (apiProxy != null) {
            channel = apiProxy.getChannel(context);
        }
        if (TextUtils.isEmpty(channel)) {
            channel = this.getDefaultChannel(context);
        }
        return channel;
    }

    /**
     * Unlike getChannel, this never consults the api proxy and always takes the default name.
     */
    public String getChannelName(Context context) {
        return this.getDefaultChannelName(context);
    }

    public void setVerbose(boolean debug) {
        this.applyVerbose(debug);
    }

    public void setDebugMode(boolean isTest) {
        this.applyDebugMode(isTest);
    }

    public Activity getCurrentActivity() {
        return this.currentActivity();
    }

    public Context getContext() {
        return this.currentContext();
    }

    public Application getApplication() {
        return this.currentApplication();
    }

    public void openDefaultPage(Activity activity) {
        this.showDefaultPage(activity);
    }

    public void upgrade(Activity activity, UpgradeInfo upgradeInfo) {
        this.handleUpgrade(activity, upgradeInfo);
    }

    /**
     * Returns null whenever the api proxy is absent or of another type, since instanceof is false
     * for null.
     */
    public AppInfo getAppInfo() {
        if (apiProxy instanceof AccessApiProxy) {
            return ((AccessApiProxy) apiProxy).getAppInfo();
        }
        return null;
    }

    /**
     * Same type check as getAppInfo, but a non-access proxy gives "" instead of null.
     */
    public String getChannelFromAppInfo(Context context) {
        if (apiProxy instanceof AccessApiProxy) {
            return ((AccessApiProxy) apiProxy).getAppChannel(context);
        }
        return "";
    }

    @Override
    public String getOAID() {
        if (oaidProxy != null) {
            return oaidProxy.getOAID();
        }
        return "";
    }

    @Override
    public boolean isSupportOaid() {
        if (oaidProxy != null) {
            return oaidProxy.isSupportOaid();
        }
        return false;
    }

    @Override
    public int getErrorCode() {
        if (oaidProxy != null) {
            return oaidProxy.getErrorCode();
        }
        return 0;
    }

    private void initOaidInternal(Context context) {
        if (oaidProxy != null) {
            oaidProxy.initOAID(context);
        }
    }

    /**
     * initOaidInternal reads oaidProxy only when the handed-off work runs, so the proxy must be
     * assigned by then. Without a proxy, the work does nothing and logs nothing.
     */
    @Override
    public void initOAID(Context context) {
        Run.onUiAsync(() -> this.initOaidInternal(context));
    }

    /**
     * Rebuilds from the stored imei, uuid and androidId plus the live getOAID answer on every
     * call, so values set afterwards need another call to show up. The rebuild is skipped only
     * when deviceInfo is null, and in that case null is returned.
     */
    public DeviceInfo buildDeviceInfo() {
        if (deviceInfo != null) {
            deviceInfo = DeviceInfo.Builder.create()
                    .setIMEI(imei)
                    .setOAID(this.getOAID())
                    .setUUID(uuid)
                    .setAndroidID(androidId)
                    .build();
        }
        return deviceInfo;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        initPlugins(base);
        this.initOAID(base);
        if (apiProxy != null) {
            apiProxy.attachBaseContext(base);
        }
    }

    @Override
    public void applicationOnConfigurationChanged(Configuration newConfig) {
        if (apiProxy != null) {
            apiProxy.applicationOnConfigurationChanged(newConfig);
        }
    }

    @Override
    public void applicationOnCreate(Application application) {
        super.applicationOnCreate(application);
        this.initAD(application);
        this.initTracker(application);
        if (apiProxy != null) {
            apiProxy.applicationOnCreate(application);
        }
        this.initUser(application);
        this.initPay(application);
    }

    /**
     * This application hook and the ones below it are pure forwards. With no api proxy they do
     * nothing.
     */
    @Override
    public void applicationOnLowMemory() {
        if (apiProxy != null) {
            apiProxy.applicationOnLowMemory();
        }
    }

    @Override
    public void applicationOnTerminate() {
        if (apiProxy != null) {
            apiProxy.applicationOnTerminate();
        }
    }

    @Override
    public void applicationOnTrimMemory(int level) {
        if (apiProxy != null) {
            apiProxy.applicationOnTrimMemory(level);
        }
    }

    private void initTrackerInternal(Application application) {
        if (trackerProxy != null) {
            trackerProxy.initTracker(application);
        }
    }

    @Override
    public void initTracker(Application application) {
        Run.onUiAsync(() -> this.initTrackerInternal(application));
    }

    @Override
    public void init(Activity activity, InitListener call) {
        this.initDefault(activity);
        if (apiProxy != null) {
            apiProxy.init(activity, call);
        }
    }

    /**
     * Passes the inherited initListener field, which this class never assigns.
     */
    public void initWithDefaultListener(Activity activity) {
        this.init(activity, initListener);
    }

    @Override
    public boolean isSDKInited() {
        if (apiProxy != null) {
            return apiProxy.isSDKInited();
        }
        return false;
    }

    /**
     * From here through onWindowFocusChanged, the activity hooks only forward to the api proxy and
     * do nothing without one.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (apiProxy != null) {
            apiProxy.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onAppSplashListener(AppSplashListener call) {
        if (apiProxy != null) {
            apiProxy.onAppSplashListener(call);
        } else {
            if (call != null) {
                call.onSplashStart();
                call.onSplashEnd();
            }
        }
    }

    @Override
    public void onBackPressed(Activity activity, BackPressedListener call) {
        if (apiProxy != null) {
            apiProxy.onBackPressed(activity, call);
        } else {
            if (call != null) {
                call.handleBackPressed(false);
            }
        }
    }

    /**
     * Passes a null listener. With no api proxy nothing happens at all; with one, the null
     * listener is handed to the proxy.
     */
    public void onBackPressedDefault(Activity activity) {
        this.onBackPressed(activity, null);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (apiProxy != null) {
            apiProxy.onConfigurationChanged(activity, newConfig);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (apiProxy != null) {
            apiProxy.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (apiProxy != null) {
            apiProxy.onDestroy(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (apiProxy != null) {
            apiProxy.onNewIntent(activity, intent);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (apiProxy != null) {
            apiProxy.onPause(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (apiProxy != null) {
            apiProxy.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (apiProxy != null) {
            apiProxy.onRestart(activity);
        }
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (apiProxy != null) {
            apiProxy.onRestoreInstanceState(activity, savedInstanceState);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (apiProxy != null) {
            apiProxy.onResume(activity);
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        if (apiProxy != null) {
            apiProxy.onSaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (apiProxy != null) {
            apiProxy.onStart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (apiProxy != null) {
            apiProxy.onStop(activity);
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (apiProxy != null) {
            apiProxy.onWindowFocusChanged(activity, hasFocus);
        }
    }

    /**
     * Unlike onAppSplashListener, this gives no fallback callback when the api proxy is missing.
     */
    @Override
    public void showAppSplash(int orientation, AppSplashListener call) {
        if (apiProxy != null) {
            apiProxy.showAppSplash(orientation, call);
        }
    }

    private void initUserInternal(Application application) {
        if (userProxy != null) {
            userProxy.initUser(application);
        }
    }

    @Override
    public void initUser(Application application) {
        Run.onUiAsync(() -> this.initUserInternal(application));
    }

    /**
     * The checks run in this order: a login already in progress, an existing logged-in user, a
     * missing user proxy, then the game status from AppInfoHelper. The first two end the request
     * with only a log line and no listener callback. The last two call onLoginFailure with code
     * -1.
     */
    private void doLogin(Activity activity, LoginListener call) {
        if (loggingIn) {
            LogUtils.i("正在登录中，请勿重复请求登录！");
            return;
        }
        if (this.isUserLoggedIn()) {
            LogUtils.i("账号已登录，请勿重复请求登录！");
            return;
        }
        if (userProxy != null) {
            if (AppInfoHelper.getInstance().getAppInfo().isGameStatus()) {
                // loggingIn is set before the proxy call, so a second request arriving while the
                // proxy login runs is dropped by the first check above. The same flag also blocks
                // logout.
                loggingIn = true;
                userProxy.login(activity, call);
            } else {
                LogUtils.e("暂无法处理该请求，当前游戏已下架！");
                if (call != null) {
                    call.onLoginFailure(-1, "暂无法处理该请求，当前游戏已下架！");
                }
            }
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
            if (call != null) {
                call.onLoginFailure(-1, "暂无法处理该请求，账号系统未完成初始化！");
            }
        }
    }

    @Override
    public void login(Activity activity, LoginListener call) {
        if (!this.isSDKInited()) {
            LogUtils.e("SDK初始化未完成，请先完成SDK初始化！");
            return;
        }
        Run.onUiAsync(() -> this.doLogin(activity, call));
        EventTracker.getInstance().onEvent("sdk_login");
    }

    /**
     * Uses the inherited loginListener field as the callback.
     */
    public void loginDefault(Activity activity) {
        this.login(activity, loginListener);
    }

    /**
     * Being logged in means userData exists and has a non-empty user id. For example, a userData
     * whose id is "" or null counts as logged out, and so does a null userData.
     */
    public boolean isUserLoggedIn() {
        return userData != null && !TextUtils.isEmpty(userData.getUserId());
    }

    private void loginFinishInternal(JYGameInfo gameInfo) {
        if (userProxy != null) {
            userProxy.loginFinish(gameInfo);
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
        }
    }

    @Override
    public void loginFinish(JYGameInfo gameInfo) {
        Run.onUiAsync(() -> this.loginFinishInternal(gameInfo));
    }

    @Override
    public void loadingStart() {
        // Passes a method reference. startUserLoading logs rather than fails when no user proxy
        // exists, and loadingEnd below mirrors it.
        Run.onUiAsync(this::startUserLoading);
    }

    private void startUserLoading() {
        if (userProxy != null) {
            userProxy.loadingStart();
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
        }
    }

    @Override
    public void loadingEnd() {
        Run.onUiAsync(this::endUserLoading);
    }

    private void endUserLoading() {
        if (userProxy != null) {
            userProxy.loadingEnd();
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
        }
    }

    @Override
    public void logout(Activity activity, LogoutListener call) {
        if (!this.isSDKInited()) {
            LogUtils.e("SDK初始化未完成，请先完成SDK初始化！");
            return;
        }
        Run.onUiAsync(() -> this.doLogout(activity, call));
        EventTracker.getInstance().onEvent("sdk_logout");
    }

    /**
     * Uses the inherited logoutListener field as the callback.
     */
    public void logoutDefault(Activity activity) {
        this.logout(activity, logoutListener);
    }

    /**
     * A login in progress, or no logged-in user, ends the request with only a log line, and the
     * listener is not called. Only a missing user proxy produces onLogoutFailure with code -1.
     */
    private void doLogout(Activity activity, LogoutListener call) {
        if (loggingIn) {
            LogUtils.i("正在登录中，暂不能注销账号！");
            return;
        }
        if (!this.isUserLoggedIn()) {
            LogUtils.i("账号未登录，暂不能注销账号！");
            return;
        }
        if (userProxy != null) {
            userProxy.logout(activity, call);
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
            if (call != null) {
                call.onLogoutFailure(-1, "暂无法处理该请求，账号系统未完成初始化！");
            }
        }
    }

    /**
     * Stores the reference only. getGameInfo returns the same reference, and none of the proxy
     * calls in this class read it.
     */
    public void setGameInfo(JYGameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public JYGameInfo getGameInfo() {
        return gameInfo;
    }

    /**
     * userData is read by isUserLoggedIn but never assigned in this class.
     */
    public UserData getUserData() {
        return userData;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    private void createRoleInternal(JYGameInfo gameInfo) {
        if (userProxy != null) {
            userProxy.createRole(gameInfo);
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
        }
    }

    @Override
    public void createRole(JYGameInfo gameInfo) {
        // The role data is passed through as given. gameInfo is not stored, so getGameInfo does
        // not reflect it.
        Run.onUiAsync(() -> this.createRoleInternal(gameInfo));
    }

    private void roleLevelInternal(JYGameInfo gameInfo) {
        if (userProxy != null) {
            userProxy.roleLevel(gameInfo);
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
        }
    }

    @Override
    public void roleLevel(JYGameInfo gameInfo) {
        Run.onUiAsync(() -> this.roleLevelInternal(gameInfo));
    }

    private void enterGameInternal(JYGameInfo gameInfo) {
        if (userProxy != null) {
            userProxy.enterGame(gameInfo);
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
        }
    }

    @Override
    public void enterGame(JYGameInfo gameInfo) {
        Run.onUiAsync(() -> this.enterGameInternal(gameInfo));
    }

    /**
     * The four share calls and the mini program call below share this shape. They check neither
     * SDK init nor login, and with no user proxy they report failure code -1 to the listener.
     */
    private void shareWxInternal(Activity activity, String shareTitle, Bitmap headBmp, String desc, String webpageUrl, ShareListener shareListener) {
        if (userProxy != null) {
            userProxy.shareWX(activity, shareTitle, headBmp, desc, webpageUrl, shareListener);
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
            if (shareListener != null) {
                shareListener.onShareFailure(-1, "暂无法处理该请求，账号系统未完成初始化！");
            }
        }
    }

    @Override
    public void shareWX(Activity activity, String shareTitle, Bitmap headBmp, String desc, String webpageUrl, ShareListener shareListener) {
        // The share event is recorded right after the work is handed off, whether or not the
        // deferred share succeeds.
        Run.onUiAsync(() -> this.shareWxInternal(activity, shareTitle, headBmp, desc, webpageUrl, shareListener));
        EventTracker.getInstance().onEvent("third_party_of_share_wx");
    }

    private void shareWxTimeLineInternal(Activity activity, String shareTitle, Bitmap headBmp, String desc, String webpageUrl, ShareListener shareListener) {
        if (userProxy != null) {
            userProxy.shareWXTimeLine(activity, shareTitle, headBmp, desc, webpageUrl, shareListener);
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
            if (shareListener != null) {
                shareListener.onShareFailure(-1, "暂无法处理该请求，账号系统未完成初始化！");
            }
        }
    }

    @Override
    public void shareWXTimeLine(Activity activity, String shareTitle, Bitmap headBmp, String desc, String webpageUrl, ShareListener shareListener) {
        Run.onUiAsync(() -> this.shareWxTimeLineInternal(activity, shareTitle, headBmp, desc, webpageUrl, shareListener));
        EventTracker.getInstance().onEvent("third_party_of_share_wx_time_line");
    }

    private void shareQqInternal(Activity activity, String imageUrl, String targetUrl, String title, String summary, String appName, ShareListener shareListener) {
        if (userProxy != null) {
            userProxy.shareQQ(activity, imageUrl, targetUrl, title, summary, appName, shareListener);
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
            if (shareListener != null) {
                shareListener.onShareFailure(-1, "暂无法处理该请求，账号系统未完成初始化！");
            }
        }
    }

    @Override
    public void shareQQ(Activity activity, String imageUrl, String targetUrl, String title, String summary, String appName, ShareListener shareListener) {
        Run.onUiAsync(() -> this.shareQqInternal(activity, imageUrl, targetUrl, title, summary, appName, shareListener));
        EventTracker.getInstance().onEvent("third_party_of_share_qq");
    }

    private void shareQqZoneInternal(Activity activity, String imageUrl, String targetUrl, String title, String summary, String appName, ShareListener shareListener) {
        if (userProxy != null) {
            userProxy.shareQQZone(activity, imageUrl, targetUrl, title, summary, appName, shareListener);
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
            if (shareListener != null) {
                shareListener.onShareFailure(-1, "暂无法处理该请求，账号系统未完成初始化！");
            }
        }
    }

    @Override
    public void shareQQZone(Activity activity, String imageUrl, String targetUrl, String title, String summary, String appName, ShareListener shareListener) {
        Run.onUiAsync(() -> this.shareQqZoneInternal(activity, imageUrl, targetUrl, title, summary, appName, shareListener));
        EventTracker.getInstance().onEvent("third_party_of_share_qq_zone");
    }

    private void openWxMiniProgramInternal(Activity activity, String xcxId, String path, OpenMiniProgramListener openMiniProgramListener) {
        if (userProxy != null) {
            userProxy.openWXMiniProgram(activity, xcxId, path, openMiniProgramListener);
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
            if (openMiniProgramListener != null) {
                openMiniProgramListener.onFailure(-1, "暂无法处理该请求，账号系统未完成初始化！");
            }
        }
    }

    @Override
    public void openWXMiniProgram(Activity activity, String xcxId, String path, OpenMiniProgramListener openMiniProgramListener) {
        // Like the share calls, the open event is recorded even when the deferred work reports
        // onFailure.
        Run.onUiAsync(() -> this.openWxMiniProgramInternal(activity, xcxId, path, openMiniProgramListener));
        EventTracker.getInstance().onEvent("third_party_of_open_wx_mini_program");
    }

    private void stageStartInternal(int stage) {
        if (userProxy != null) {
            userProxy.stageStart(stage);
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
        }
    }

    @Override
    public void stageStart(int stage) {
        // The stage number is passed through unchanged. No range check is made here, and stageEnd
        // likewise forwards its success flag as given.
        Run.onUiAsync(() -> this.stageStartInternal(stage));
    }

    private void stageEndInternal(int stage, boolean success) {
        if (userProxy != null) {
            userProxy.stageEnd(stage, success);
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
        }
    }

    @Override
    public void stageEnd(int stage, boolean success) {
        Run.onUiAsync(() -> this.stageEndInternal(stage, success));
    }

    private void initPayInternal(Application application) {
        if (payProxy != null) {
            payProxy.initPay(application);
        }
    }

    @Override
    public void initPay(Application application) {
        // Defers the pay setup. Without a pay proxy it silently does nothing.
        Run.onUiAsync(() -> this.initPayInternal(application));
    }

    /**
     * Validates in this order: logged-in user, non-null order, non-zero price, non-empty CP order
     * id. Each failing check only logs and returns, so the listener hears nothing. Because login
     * is checked first, a logged-out caller passing a null order sees only the login log. The
     * price check rejects exactly 0 and nothing else.
     */
    private void doPay(PayOrderData payOrderData, Activity activity, PayListener call) {
        if (!this.isUserLoggedIn()) {
            LogUtils.i("暂不能支付，请先登录！");
            return;
        }
        if (payOrderData == null) {
            LogUtils.e("支付实体不能为null，请检查！");
            return;
        }
        if (payOrderData.getPrice() == 0) {
            LogUtils.e("支付金额不能为0，请检查！");
            return;
        }
        if (TextUtils.isEmpty(payOrderData.getOrderId())) {
            LogUtils.e("支付CP订单号是必须的，请检查！");
            return;
        }
        if (payProxy != null) {
            // When a pay proxy exists, it receives the order object as given, with the listener.
            payProxy.pay(activity, payOrderData, call);
        } else {
            LogUtils.e("暂无法处理该请求，支付系统未完成初始化！");
            // The failure callback gets a PayInfo built from the order's id, price, product id and
            // name, extra and notify url, so the listener can match the failure to its order.
            PayInfo jyPayInfo = PayInfo.Builder.create()
                    .setOrderId(payOrderData.getOrderId())
                    .setPrice(payOrderData.getPrice())
                    .setProductId(payOrderData.getProductId())
                    .setProductName(payOrderData.getProductName())
                    .setExtra(payOrderData.getExtra())
                    .setNotify_url(payOrderData.getNotify_url())
                    .build();
            if (call != null) {
                call.onPayFailure(jyPayInfo, -1, "暂无法处理该请求，支付系统未完成初始化！");
            }
        }
    }

    @Override
    public void pay(Activity activity, PayOrderData payOrderData, PayListener call) {
        // Uses the same init gate as login. The sdk_pay event is recorded once that gate passes,
        // even if doPay then rejects the order.
        if (!this.isSDKInited()) {
            LogUtils.e("SDK初始化未完成，请先完成SDK初始化！");
            return;
        }
        Run.onUiAsync(() -> this.doPay(payOrderData, activity, call));
        EventTracker.getInstance().onEvent("sdk_pay");
    }

    public void payDefault(Activity activity, PayOrderData payOrderData) {
        // Uses the inherited payListener field as the callback.
        this.pay(activity, payOrderData, payListener);
    }

    /**
     * Preloads report onPerLoadFailure with code -1 when the ad proxy is missing. Neither preload
     * nor show calls check SDK init or login.
     */
    private void preLoadBannerViewInternal(Activity activity, String posId, ViewGroup container, PreLoadADListener call) {
        if (adProxy != null) {
            adProxy.preLoadBanner(activity, posId, container, call);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
            if (call != null) {
                call.onPerLoadFailure(-1, "暂无法处理该请求，广告系统未完成初始化！");
            }
        }
    }

    /**
     * The two preLoadBanner overloads differ only in taking a container or an ADSize, and each
     * records its own event name so the two paths can be told apart.
     */
    @Override
    public void preLoadBanner(Activity activity, String posId, ViewGroup container, PreLoadADListener call) {
        Run.onUiAsync(() -> this.preLoadBannerViewInternal(activity, posId, container, call));
        EventTracker.getInstance().onEvent("ad_pre_load_banner_by_viewgroup");
    }

    private void preLoadBannerInternal(Activity activity, String posId, ADSize adSize, PreLoadADListener call) {
        if (adProxy != null) {
            adProxy.preLoadBanner(activity, posId, adSize, call);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
            if (call != null) {
                call.onPerLoadFailure(-1, "暂无法处理该请求，广告系统未完成初始化！");
            }
        }
    }

    @Override
    public void preLoadBanner(Activity activity, String posId, ADSize adSize, PreLoadADListener call) {
        Run.onUiAsync(() -> this.preLoadBannerInternal(activity, posId, adSize, call));
        EventTracker.getInstance().onEvent("ad_pre_load_banner_by_adsize");
    }

    private void preLoadFullScreenVideoInternal(Activity activity, String posId, PreLoadADListener call) {
        if (adProxy != null) {
            adProxy.preLoadFullScreenVideo(activity, posId, call);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
            if (call != null) {
                call.onPerLoadFailure(-1, "暂无法处理该请求，广告系统未完成初始化！");
            }
        }
    }

    @Override
    public void preLoadFullScreenVideo(Activity activity, String posId, PreLoadADListener call) {
        Run.onUiAsync(() -> this.preLoadFullScreenVideoInternal(activity, posId, call));
        EventTracker.getInstance().onEvent("ad_pre_load_fullscreenvideo");
    }

    private void preLoadInteractionExpressInternal(Activity activity, String posId, PreLoadADListener call) {
        if (adProxy != null) {
            adProxy.preLoadInteractionExpress(activity, posId, call);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
            if (call != null) {
                call.onPerLoadFailure(-1, "暂无法处理该请求，广告系统未完成初始化！");
            }
        }
    }

    @Override
    public void preLoadInteractionExpress(Activity activity, String posId, PreLoadADListener call) {
        Run.onUiAsync(() -> this.preLoadInteractionExpressInternal(activity, posId, call));
        EventTracker.getInstance().onEvent("ad_pre_load_interaction_express");
    }

    /**
     * The native express preload forwards the ADSize it is given, like the ADSize banner preload.
     */
    private void preLoadNativeExpressInternal(Activity activity, String posId, ADSize adSize, PreLoadADListener call) {
        if (adProxy != null) {
            adProxy.preLoadNativeExpress(activity, posId, adSize, call);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
            if (call != null) {
                call.onPerLoadFailure(-1, "暂无法处理该请求，广告系统未完成初始化！");
            }
        }
    }

    @Override
    public void preLoadNativeExpress(Activity activity, String posId, ADSize adSize, PreLoadADListener call) {
        Run.onUiAsync(() -> this.preLoadNativeExpressInternal(activity, posId, adSize, call));
        EventTracker.getInstance().onEvent("ad_pre_load_native_express");
    }

    private void preLoadRewardVideoInternal(Activity activity, String posId, PreLoadADListener call) {
        if (adProxy != null) {
            adProxy.preLoadRewardVideo(activity, posId, call);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
            if (call != null) {
                call.onPerLoadFailure(-1, "暂无法处理该请求，广告系统未完成初始化！");
            }
        }
    }

    @Override
    public void preLoadRewardVideo(Activity activity, String posId, PreLoadADListener call) {
        Run.onUiAsync(() -> this.preLoadRewardVideoInternal(activity, posId, call));
        EventTracker.getInstance().onEvent("ad_pre_load_rewardvideo");
    }

    private void initAdInternal(Application application) {
        // Unlike the show and preload paths, a missing ad proxy here is skipped without a log
        // line.
        if (adProxy != null) {
            adProxy.initAD(application);
        }
    }

    @Override
    public void initAD(Application application) {
        Run.onUiAsync(() -> this.initAdInternal(application));
    }

    /**
     * Show calls report onError with code -1 to their listener when the ad proxy is missing, and
     * the request is dropped.
     */
    private void showSplashViewInternal(Activity activity, ViewGroup container, String posId, SplashListener call) {
        if (adProxy != null) {
            adProxy.showSplash(activity, container, posId, call);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
            if (call != null) {
                call.onError(-1, "暂无法处理该请求，广告系统未完成初始化！");
            }
        }
    }

    @Override
    public void showSplash(Activity activity, ViewGroup container, String posId, SplashListener call) {
        Run.onUiAsync(() -> this.showSplashViewInternal(activity, container, posId, call));
        EventTracker.getInstance().onEvent("ad_show_splash_by_viewgroup");
    }

    private void showSplashInternal(Activity activity, String posId, SplashListener call) {
        if (adProxy != null) {
            adProxy.showSplash(activity, posId, call);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
            if (call != null) {
                call.onError(-1, "暂无法处理该请求，广告系统未完成初始化！");
            }
        }
    }

    @Override
    public void showSplash(Activity activity, String posId, SplashListener call) {
        Run.onUiAsync(() -> this.showSplashInternal(activity, posId, call));
        EventTracker.getInstance().onEvent("ad_show_splash_by_default");
    }

    private void showBannerViewInternal(Activity activity, ViewGroup container, String posId, BannerListener call) {
        if (adProxy != null) {
            adProxy.showBanner(activity, container, posId, call);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
            if (call != null) {
                call.onError(-1, "暂无法处理该请求，广告系统未完成初始化！");
            }
        }
    }

    @Override
    public void showBanner(Activity activity, ViewGroup container, String posId, BannerListener call) {
        Run.onUiAsync(() -> this.showBannerViewInternal(activity, container, posId, call));
        EventTracker.getInstance().onEvent("ad_show_banner_by_viewgroup");
    }

    private void showBannerInternal(Activity activity, ADSize adSize, String posId, BannerListener call) {
        if (adProxy != null) {
            adProxy.showBanner(activity, adSize, posId, call);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
            if (call != null) {
                call.onError(-1, "暂无法处理该请求，广告系统未完成初始化！");
            }
        }
    }

    @Override
    public void showBanner(Activity activity, ADSize adSize, String posId, BannerListener call) {
        Run.onUiAsync(() -> this.showBannerInternal(activity, adSize, posId, call));
        EventTracker.getInstance().onEvent("ad_show_banner_by_adsize");
    }

    private void showRewardVideoInternal(Activity activity, String posId, RewardVideoListener call) {
        if (adProxy != null) {
            adProxy.showRewardVideo(activity, posId, call);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
            if (call != null) {
                call.onError(-1, "暂无法处理该请求，广告系统未完成初始化！");
            }
        }
    }

    @Override
    public void showRewardVideo(Activity activity, String posId, RewardVideoListener call) {
        Run.onUiAsync(() -> this.showRewardVideoInternal(activity, posId, call));
        EventTracker.getInstance().onEvent("ad_show_rewardvideo");
    }

    private void showFullScreenVideoInternal(Activity activity, String posId, FullScreenVideoListener call) {
        if (adProxy != null) {
            adProxy.showFullScreenVideo(activity, posId, call);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
            if (call != null) {
                call.onError(-1, "暂无法处理该请求，广告系统未完成初始化！");
            }
        }
    }

    @Override
    public void showFullScreenVideo(Activity activity, String posId, FullScreenVideoListener call) {
        Run.onUiAsync(() -> this.showFullScreenVideoInternal(activity, posId, call));
        EventTracker.getInstance().onEvent("ad_show_fullscreenvideo");
    }

    private void showInteractionExpressInternal(Activity activity, String posId, InteractionExpressListener call) {
        if (adProxy != null) {
            adProxy.showInteractionExpress(activity, posId, call);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
            if (call != null) {
                call.onError(-1, "暂无法处理该请求，广告系统未完成初始化！");
            }
        }
    }

    @Override
    public void showInteractionExpress(Activity activity, String posId, InteractionExpressListener call) {
        Run.onUiAsync(() -> this.showInteractionExpressInternal(activity, posId, call));
        EventTracker.getInstance().onEvent("ad_show_interaction_express");
    }

    /**
     * Argument order is ADSize then posId, the reverse of preLoadNativeExpress, and it is
     * forwarded in that order.
     */
    private void showNativeExpressInternal(Activity activity, ADSize adSize, String posId, NativeExpressListener call) {
        if (adProxy != null) {
            adProxy.showNativeExpress(activity, adSize, posId, call);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
            if (call != null) {
                call.onError(-1, "暂无法处理该请求，广告系统未完成初始化！");
            }
        }
    }

    @Override
    public void showNativeExpress(Activity activity, ADSize adSize, String posId, NativeExpressListener call) {
        Run.onUiAsync(() -> this.showNativeExpressInternal(activity, adSize, posId, call));
        EventTracker.getInstance().onEvent("ad_show_native_express");
    }

    /**
     * hideBanner has no listener, so a missing ad proxy is only logged.
     */
    private void hideBannerInternal(String posId) {
        if (adProxy != null) {
            adProxy.hideBanner(posId);
        } else {
            LogUtils.e("暂无法处理该请求，广告系统未完成初始化！");
        }
    }

    @Override
    public void hideBanner(String posId) {
        Run.onUiAsync(() -> this.hideBannerInternal(posId));
        EventTracker.getInstance().onEvent("ad_hide_banner");
    }

    @Override
    public void switching() {
        if (!this.isSDKInited()) {
            LogUtils.e("SDK初始化未完成，请先完成SDK初始化！");
            return;
        }
        Run.onUiAsync(this::doSwitching);
    }

    /**
     * Checks neither loggingIn nor whether a user is logged in before asking the user proxy to
     * switch.
     */
    private void doSwitching() {
        if (userProxy != null) {
            userProxy.switching();
        } else {
            LogUtils.e("暂无法处理该请求，账号系统未完成初始化！");
        }
    }
}
