/*
 * Runs SDK startup on Android. It pairs an optional channel plugin with the SDK's own signed
 * app-info request, holds back init completion until a user-agreement dialog and a runtime
 * permission request are done, and plays a channel splash before the SDK splash. doInit starts the
 * channel init and the server request together; the two results meet through the shared flags
 * initReady and sdkInited, and whichever finishes second runs the agreement and permission steps,
 * which end in one call to the stored initListener. Application lifecycle callbacks feed a
 * lifecycle provider, start the splash when the launcher activity is created, and kill the process
 * when the context activity is destroyed.
 */
package com.synono.sdk.openapi.union;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import com.synono.sdk.openapi.JYSDK;
import com.synono.sdk.openapi.base.open.factory.PluginFactory;
import com.synono.sdk.openapi.base.open.handler.Run;
import com.synono.sdk.openapi.base.open.helper.AppInfoHelper;
import com.synono.sdk.openapi.base.open.helper.SDKConfigHelper;
import com.synono.sdk.openapi.base.open.helper.SDKFilePathHelper;
import com.synono.sdk.openapi.base.open.http.BaseHttp;
import com.synono.sdk.openapi.base.open.listener.AppSplashListener;
import com.synono.sdk.openapi.base.open.listener.BackPressedListener;
import com.synono.sdk.openapi.base.open.listener.InitListener;
import com.synono.sdk.openapi.base.open.listener.PermissionListener;
import com.synono.sdk.openapi.base.open.model.AppInfo;
import com.synono.sdk.openapi.base.open.permission.PermissionCheckUtils;
import com.synono.sdk.openapi.base.open.provider.RXActivityLifecycleProvider;
import com.synono.sdk.openapi.base.open.provider.RXFragmentLifecycleProvider;
import com.synono.sdk.openapi.base.open.proxy.APIBaseProxy;
import com.synono.sdk.openapi.base.open.utils.JsonUtils;
import com.synono.sdk.openapi.base.open.utils.LogUtils;
import com.synono.sdk.openapi.base.open.utils.MD5Utils;
import com.synono.sdk.openapi.base.open.utils.NotificationUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;
import com.synono.sdk.openapi.base.open.utils.SPUtils;
import com.synono.sdk.openapi.base.open.utils.TimeUtils;
import com.synono.sdk.openapi.base.open.view.dialog.ConfirmDialog;
import com.synono.sdk.openapi.base.open.view.dialog.PermissionGuideLineDialog;
import com.synono.sdk.openapi.base.open.view.dialog.UserAgreementDialog;
import com.synono.sdk.openapi.base.open.view.dialog.WebViewDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * All init, splash and dialog state lives in public mutable fields shared by the anonymous
 * listeners below. Most steps that touch dialogs are first posted to the UI thread through
 * runOnUiThread, Run.onUiAsync or UiThreadHelper.
 */
public abstract class JYSdkProxy implements APIBaseProxy {

    /**
     * File name, under the package configs directory, that saveKefuConfig writes and readKefuQq
     * reads back.
     */
    public final String kefuConfigFileName = "jysdk_kefu_config";

    public AppInfo appInfo;
    /**
     * These record whether the SDK splash has started or ended, so onAppSplashListener can replay
     * those events to a listener registered late.
     */
    public boolean splashStarted = false,splashEnded = false;
    /**
     * Screen orientation captured from the launcher activity in onActivityCreate; showSplashScreen
     * passes this field, not its own argument, to SplashManager2.
     */
    public int orientation;
    /**
     * Timestamp of the last accepted doInit call, used for the 2000-unit throttle; the starting
     * value of 0 lets the first call through.
     */
    public long lastInitTime = 0;
    /**
     * sdkInited tracks the SDK's own server-side init and initReady tracks the channel side.
     * isSDKInited needs both to be true.
     */
    public boolean sdkInited = false;
    public boolean initReady = false;
    /**
     * Callback handed to init. Every path that notifies it sets it to null right after, so one
     * stored init call gets at most one result.
     */
    public InitListener initListener;
    /**
     * Game-supplied splash listener set through onAppSplashListener; runSplashEnd clears it after
     * delivering the end event.
     */
    public AppSplashListener appSplashListener;
    /**
     * Checked as a group: init finishes without a prompt only when all five of these are already
     * granted.
     */
    public final String[] requiredPermissions = new String[]{
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * Dialog fields also act as guards. The agreement, disagree-exit, guide and settings show
     * methods return early while their field is non-null, and each dismiss listener resets its
     * field.
     */
    public UserAgreementDialog userAgreementDialog;
    public ConfirmDialog disagreeExitDialog;
    public PermissionGuideLineDialog permissionGuideDialog;
    public ConfirmDialog appSettingDialog;

    // 退出游戏弹窗
    public ConfirmDialog exitGameDialog;

    // 渠道代理
    public APIBaseProxy channelProxy;
    /**
     * channelSplashListener takes the channel plugin's splash events, jySplashListener the SDK's
     * own splash, channelInitListener the channel init result, and uiInitListener the server
     * app-info result.
     */
    public AppSplashListener channelSplashListener;
    public AppSplashListener jySplashListener;
    public InitListener channelInitListener;
    public InitListener uiInitListener;

    /**
     * Builds the listeners once. They close over this object's fields, so their behaviour depends
     * on the flag values at the time each callback fires.
     */
    public JYSdkProxy() {
        // Creates the channel plugin by class name; a null result means there is no channel to
        // initialize or show a splash for.
        this.channelProxy = (APIBaseProxy) PluginFactory.newPluginNoParam("com.synono.sdk.core.proxy.plugin.channel.APIPlugin");

        // With no channel there is no channel init to wait for, so the channel half of isSDKInited
        // is satisfied up front.
        if(channelProxy == null){
            initReady = true;
        }

        // Only the start of the channel splash reaches the game. Its end starts the SDK splash,
        // and the SDK splash's end is what the game receives as the splash end.
        channelSplashListener = new AppSplashListener() {
            @Override
            public void onSplashEnd() {
                LogUtils.d("第三方闪屏结束");
                showSplashScreen();
            }

            @Override
            public void onSplashStart() {
                LogUtils.d("第三方闪屏开始");
                // The flag is set before posting, so a listener registered in between still gets
                // the start replayed by onAppSplashListener.
                splashStarted = true;
                Run.onUiAsync(() -> notifyAppSplashStart());
            }

            private void notifyAppSplashStart(){
                if(appSplashListener != null){
                    appSplashListener.onSplashStart();
                }
            }
        };

        // SDK自身闪屏的回调
        jySplashListener = new AppSplashListener() {
            @Override
            public void onSplashEnd() {
                LogUtils.d("JY闪屏结束");
                // The flag is set before posting so a listener registered later gets the end
                // replayed immediately.
                splashEnded = true;
                Run.onUiAsync(() -> runSplashEnd());
            }

            @Override
            public void onSplashStart() {
                LogUtils.d("JY闪屏开始");
                splashStarted = true;
                // With a channel, the game already got onSplashStart from the channel splash, so
                // the SDK splash start is not forwarded a second time.
                if(channelProxy == null) {
                    Run.onUiAsync(() -> runSplashStart());
                }
            }

            private void runSplashEnd(){
                if(appSplashListener != null) {
                    appSplashListener.onSplashEnd();
                    // Clearing the listener makes the end event one-shot for this listener.
                    appSplashListener = null;
                }
            }

            private void runSplashStart(){
                if(appSplashListener != null) {
                    appSplashListener.onSplashStart();
                }
            }
        };

        // Handles the channel plugin's init result. It meets the server path through sdkInited and
        // initReady.
        channelInitListener = new InitListener() {
            @Override
            public void onInitFailure(int code, String msg) {
                // A channel failure clears initReady, so isSDKInited reports false, and the
                // failure goes straight to the game's listener.
                initReady = false;
                if (initListener != null) {
                    initListener.onInitFailure(code,msg);
                    initListener = null;
                }
            }

            @Override
            public void onInitSuccess() {
                // If sdkInited is already true, the server step finished first, so this is the
                // second completion and must run the agreement and permission gate. Otherwise only
                // initReady is set, and runInitSuccess runs the gate later.
                if (sdkInited) {
                    boolean isSelfProtectVisible = AppInfoHelper.getInstance().getAppInfo().isSelfProtectVisible();
                    boolean hasAgreeUserAgreement = SPUtils.getInstance(JYSDK.getInstance().getApplicationBaseContext()).getBoolean("jy_sdk_user_agreement", false);
                    long hasShowUserAgreementTime = SPUtils.getInstance(JYSDK.getInstance().getContextActivity()).getLong("jy_sdk_has_show_user_agreement_time", 0);
                    int selfProtectInterval =  AppInfoHelper.getInstance().getAppInfo().getSelfProtectInterval();
                    // The flag is true when no show time is stored, when the interval is 0 or
                    // less, or when (current seconds - stored seconds) / 60 is at least the
                    // interval. Example: stored 1000, now 1600, interval 5 gives (1600 - 1000) /
                    // 60 = 10, which is at least 5, so the flag is true.
                    boolean isCommitOneDayAgreement = !(hasShowUserAgreementTime > 0 && selfProtectInterval > 0 && ((((TimeUtils.getTimeStamp() / 1000) - hasShowUserAgreementTime) / 60f) < selfProtectInterval));
                    // The agreement dialog comes before the permission request. When no dialog is
                    // needed and every permission is already granted, init completes at once.
                    if (isSelfProtectVisible && isCommitOneDayAgreement && !hasAgreeUserAgreement) {
                        postUserAgreementDialog();
                    } else if (!PermissionCheckUtils.hasPermissions(JYSDK.getInstance().getContextActivity(), requiredPermissions)) {
                        requestPermissionsOnUi(JYSDK.getInstance().getContextActivity());
                    } else {
                        // sdkInited is already true here, so setting initReady makes isSDKInited
                        // true before the game is told.
                        initReady = true;
                        if (initListener != null) {
                            initListener.onInitSuccess();
                            initListener = null;
                        }
                    }
                } else {
                    // Server result still pending: only the channel side is recorded, and
                    // uiInitListener will run the gate when the server answers.
                    initReady = true;
                }
            }
        };

        // Receives the server result, possibly off the main thread, and reposts it through
        // UiThreadHelper to the context activity, because the gate may show dialogs.
        uiInitListener = new InitListener() {

            @Override
            public void onInitSuccess() {
                UiThreadHelper.getInstance().post(JYSDK.getInstance().getContextActivity(), () -> runInitSuccess());
            }

            @Override
            public void onInitFailure(final int code,final String msg) {
                UiThreadHelper.getInstance().post(JYSDK.getInstance().getContextActivity(), () -> runInitFailure(code,msg));
            }

            private void runInitSuccess() {
                // Mirrors channelInitListener.onInitSuccess with the flags swapped. initReady true
                // means the channel already finished, or there is none, so this is the second
                // completion.
                if (initReady) {
                    boolean isSelfProtectVisible = AppInfoHelper.getInstance().getAppInfo().isSelfProtectVisible();
                    boolean hasAgreeUserAgreement = SPUtils.getInstance(JYSDK.getInstance().getApplicationBaseContext())
                            .getBoolean("jy_sdk_user_agreement", false);
                    long hasShowUserAgreementTime = SPUtils.getInstance(JYSDK.getInstance().getContextActivity())
                            .getLong("jy_sdk_has_show_user_agreement_time", 0);
                    int selfProtectInterval =  AppInfoHelper.getInstance().getAppInfo().getSelfProtectInterval();
                    // Same interval rule as the channel path. Example: stored 1000, now 1150,
                    // interval 5 gives (1150 - 1000) / 60 = 2.5, which is under 5, so the flag is
                    // false and the dialog is skipped.
                    boolean isCommitOneDayAgreement = !(hasShowUserAgreementTime > 0 && selfProtectInterval > 0 && ((((TimeUtils.getTimeStamp() / 1000) - hasShowUserAgreementTime) / 60f) < selfProtectInterval));
                    if (isSelfProtectVisible && isCommitOneDayAgreement && !hasAgreeUserAgreement) {
                        postUserAgreementDialog();
                    } else if (!PermissionCheckUtils.hasPermissions(JYSDK.getInstance().getContextActivity(), requiredPermissions)) {
                        requestPermissionsOnUi(JYSDK.getInstance().getContextActivity());
                    } else {
                        sdkInited = true;
                        if (initListener != null) {
                            initListener.onInitSuccess();
                            initListener = null;
                        }
                    }
                } else {
                    // Channel still pending: only the server success is recorded, and
                    // channelInitListener runs the gate when the channel finishes.
                    sdkInited = true;
                }
            }

            private void runInitFailure(int code,String msg) {
                // A failed server step resets sdkInited even if an earlier init had set it, so
                // isSDKInited turns false.
                sdkInited = false;
                if (initListener != null) {
                    initListener.onInitFailure(code,msg);
                    initListener = null;
                }
            }
        };

    }

    /**
     * Needs the Application before the launcher activity is created. The splash is started from
     * onActivityCreated for that activity, and an activity created before registration never
     * reaches this callback.
     */
    public void registerLifecycleCallbacks(Application application) {
        LifecycleHelper.getInstance().init(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                onActivityCreate(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                notifyLifecycleStart(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                notifyLifecycleResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                notifyLifecyclePause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                notifyLifecycleStop(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                handleSaveInstanceState(bundle);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                handleActivityDestroy(activity);
            }
        });
    }

    /**
     * Sets up statistics with pid, a fixed version string, channel and trace id. With no
     * configured pid nothing is set up and nothing starts.
     */
    public void reportInitInfo(Context applicationContext) {
        String pid = SDKConfigHelper.getInstance().getSDKConfigValue("pid");
        String channel = JYSDK.getInstance().getChannel(applicationContext);

        if (TextUtils.isEmpty(pid)) {
            LogUtils.e("请检查SDK PID是否配置正确");
            return;
        }

        LogUtils.d("当前PID: "+pid);

        Bundle bundle = new Bundle();
        bundle.putString("pid", pid);
        bundle.putString("ver", "1.3.0");
        bundle.putString("channel", channel);
        bundle.putString("trace_id", TraceManager.getInstance().getTraceId());
        BiStatistics.init(applicationContext, bundle);

        //隐私设置
        boolean hasAgreeUserAgreement = SPUtils.getInstance(JYSDK.getInstance().getApplicationBaseContext()).getBoolean("jy_sdk_user_agreement", false);
        String channelId = SDKConfigHelper.getInstance().getSDKConfigValue("channel");
        // Reporting starts right away unless the configured channel is "7000" and the user has not
        // agreed yet. In that case BiStatistics is only initialized here.
        if (hasAgreeUserAgreement || !"7000".equals(channelId)) {
            BiStatistics.start();
        }
    }

    /**
     * Returns the kefu_qq value from the file written by saveKefuConfig. It returns the empty
     * string when the path is empty, the file is missing or empty, the JSON yields no keys, or
     * reading throws.
     */
    public String readKefuQq(Context applicationContext) {
        String kefuQq = "";

        String packageConfigsPath = SDKFilePathHelper.getInstance().getPackageConfigsPath(applicationContext);
        if (!TextUtils.isEmpty(packageConfigsPath)) {
            File kefuFile = new File(packageConfigsPath, kefuConfigFileName);
            if (kefuFile.exists()) {
                FileInputStream in = null;
                try {
                    StringBuilder sb = new StringBuilder();
                    byte[] b = new byte[2048];
                    in = new FileInputStream(kefuFile);
                    int n;
                    // Reads in 2048-byte chunks and decodes each chunk as UTF-8 before appending
                    // it.
                    while ((n = in.read(b)) != -1) {
                        sb.append(new String(b, 0, n, "UTF-8"));
                    }
                    if (sb.length() > 0) {
                        Map<String, String> map = JsonUtils.getKeyMap(sb.toString());
                        if (map != null && !map.isEmpty()) {
                            // Map.get returns null for an absent key, so a file without kefu_qq
                            // can make the result null rather than empty.
                            kefuQq = map.get("kefu_qq");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return kefuQq;
    }

    @Override
    public void init(final Activity context, final InitListener listener) {
        // All init work goes through doInit, which does the checks, the throttling and the setup
        // of both init halves.
        doInit(context, listener);
    }


    @Override
    public boolean isSDKInited() {
        // True only after both init halves have finished; doInit uses it to answer repeat calls
        // immediately.
        return sdkInited && initReady;
    }

    /**
     * Replays past events to a listener registered late. A listener added after the splash ended
     * gets start and then end at once.
     */
    @Override
    public void onAppSplashListener(AppSplashListener appSplashListener) {
        this.appSplashListener = appSplashListener;
        if (this.splashStarted) {
            if (this.appSplashListener != null) {
                this.appSplashListener.onSplashStart();
            }
        }
        if (this.splashEnded) {
            if (this.appSplashListener != null) {
                this.appSplashListener.onSplashEnd();
            }
        }
    }

    /**
     * 游戏主界面返回键退出游戏
     *
     * @param context  当前上下文
     * @param listener 返回键回调（是否捕获返回键事件）
     */
    @Override
    public void onBackPressed(final Activity context, BackPressedListener listener) {
        // 退出游戏提醒弹框至前台时不再显示新的弹框
        if(null != exitGameDialog && exitGameDialog.isShowing()){
            if (listener != null) {
                listener.handleBackPressed(true);
            }
            return;
        }

        // With an activity, the dialog is queued on its UI thread and the press is reported
        // handled right away; without one, the game is told to handle the press itself.
        if (context != null) {
            context.runOnUiThread(() -> showExitGameDialog(context));
            if (listener != null) {
                listener.handleBackPressed(true);
            }
        } else {
            if (listener != null) {
                listener.handleBackPressed(false);
            }
        }
    }

    @Override
    public void showAppSplash(int orientation, AppSplashListener appSplashListener) {
        // Channel splash first: channelSplashListener starts the SDK splash when it ends, so the
        // two play in sequence.
        if (channelProxy != null) {
            channelProxy.showAppSplash(orientation, channelSplashListener);
        } else {
            showSplashScreen();
        }
    }

    /**
     * Saves the app info's kefu_qq as a one-key JSON object so readKefuQq can read it back. It
     * does nothing when appInfo or the config path is missing.
     */
    private void saveKefuConfig(Context context, AppInfo appInfo){
        if(null == appInfo){
            return;
        }

        String packageConfigsPath = SDKFilePathHelper.getInstance().getPackageConfigsPath(context);
        if(TextUtils.isEmpty(packageConfigsPath)){
            return;
        }

        File kefuFile = new File(packageConfigsPath,kefuConfigFileName);
        FileOutputStream out = null;
        try{
            if(!kefuFile.exists()){
                kefuFile.createNewFile();
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("kefu_qq", appInfo.getKefuQQ());

            // FileOutputStream truncates the file, so each save replaces the previous content
            // instead of appending to it.
            out = new FileOutputStream(kefuFile);
            out.write(jsonObject.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves the permission flow onto the activity's UI thread; a null activity does nothing.
     */
    private void requestPermissionsOnUi(final Activity context) {
        if (context != null) {
            context.runOnUiThread(() -> requestPermissions(context));
        }
    }

    /**
     * Shows the agreement on the UI thread of the current context activity, and does nothing when
     * there is none.
     */
    private void postUserAgreementDialog() {
        Activity context = JYSDK.getInstance().getContextActivity();
        if (context != null) {
            context.runOnUiThread(() -> showUserAgreementDialog(context));
        }
    }

    /**
     * Permission prompting is on by default. The config value turns it off only when it parses to
     * false, and Boolean.parseBoolean returns false for any text except "true" in any case, so
     * "yes" also turns it off.
     */
    private void requestPermissions(final Activity context) {

        boolean requestPermission = true;
        String openRequestPermissions = SDKConfigHelper.getInstance().getSDKConfigValue("open_request_permissions");
        if (!TextUtils.isEmpty(openRequestPermissions)) {
            try {
                requestPermission = Boolean.parseBoolean(openRequestPermissions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestPermission) {
            LogUtils.d("权限请求【开启】");
            // 运行过程中获取权限
            JYSDK.getInstance().requestPermission(context, new PermissionListener() {
                @Override
                public void onSuccess() {
                    LogUtils.d("权限获取成功");
                    sdkInited = true;
                    initReady = true;
                    if (initListener != null) {
                        initListener.onInitSuccess();
                        initListener = null;
                    }
                }

                @Override
                public void onFailure(String[] permissionList) {
                    LogUtils.e("权限获取失败: \n");
                    for (String s : permissionList) {
                        LogUtils.e("---"+s);
                    }
                    sdkInited = true;
                    initReady = true;
                    if (initListener != null) {
                        initListener.onInitSuccess();
                        initListener = null;
                    }
                }
            });
        }else{
            // With prompting off, init completes the same way as after a grant.
            LogUtils.i("权限请求【关闭】");
            sdkInited = true;
            initReady = true;
            if (initListener != null) {
                initListener.onInitSuccess();
                initListener = null;
            }
        }

    }

    /**
     * Shows the SDK's own splash, or fakes its events when the splash is turned off. Only exactly
     * "true" or "false" override the default, so "TRUE" or "0" leave the splash on.
     */
    private void showSplashScreen() {
        boolean isOpenSplash = true;
        try {
            String openSplash = SDKConfigHelper.getInstance().getSDKConfigValue("open_splash");
            if (!TextUtils.isEmpty(openSplash) && (openSplash.equals("true") || openSplash.equals("false"))) {
                isOpenSplash = Boolean.parseBoolean(openSplash);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isOpenSplash) {
            LogUtils.d("展示JY闪屏");
            Application application = JYSDK.getInstance().getApplication();
            if (application != null) {
                // With no Application the splash is not shown and jySplashListener never fires, so
                // no splash events reach the game on this path.
                SplashManager2.getInstance().showSplash(application, orientation, jySplashListener);
            }
        } else {
            LogUtils.d("不展示JY闪屏");
            // Firing start and then end immediately keeps the event contract when the splash is
            // off: the flags get set and the game still receives both callbacks.
            if (jySplashListener != null) {
                jySplashListener.onSplashStart();
                jySplashListener.onSplashEnd();
            }
        }
    }

    /**
     * Tells the lifecycle provider, then compares the created activity's class name with the
     * launcher intent's component. Only the launcher activity starts the splash, so later
     * activities do not replay it.
     */
    private void onActivityCreate(Activity activity) {
        RXActivityLifecycleProvider.getInstance().onCreate();
        if (activity != null) {
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager != null) {
                Intent launcherIntent = packageManager.getLaunchIntentForPackage(activity.getPackageName());
                if (launcherIntent != null) {
                    ComponentName launcherComponent = launcherIntent.getComponent();
                    if (launcherComponent != null) {
                        String launcherActivityName = launcherComponent.getClassName();
                        String currentActivityName = activity.getClass().getName();
                        if (currentActivityName != null && currentActivityName.equals(launcherActivityName)) {
                            // Stored before showAppSplash, because showSplashScreen reads this
                            // field.
                            orientation = activity.getResources().getConfiguration().orientation;
                            showAppSplash(orientation, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * This and the next three methods each forward the matching lifecycle event to the shared
     * RXActivityLifecycleProvider.
     */
    private void notifyLifecycleStart(Activity activity) {
        RXActivityLifecycleProvider.getInstance().onStart();
    }

    private void notifyLifecycleResume(Activity activity) {
        RXActivityLifecycleProvider.getInstance().onResume();
    }

    private void notifyLifecyclePause(Activity activity) {
        RXActivityLifecycleProvider.getInstance().onPause();
    }

    private void notifyLifecycleStop(Activity activity) {
        RXActivityLifecycleProvider.getInstance().onStop();
    }

    private void handleSaveInstanceState(Bundle bundle) {
    }

    /**
     * The class-name match alone is not enough: the same instance must be the one being destroyed,
     * so another instance of that activity class being destroyed leaves the process running.
     */
    private void handleActivityDestroy(Activity activity) {
        if (activity != null) {
            Activity contextActivity = JYSDK.getInstance().getContextActivity();
            String destroyActivityName = activity.getClass().getName();
            // Only destroying the context activity instance itself, outside of a configuration
            // change, kills the process.
            if (contextActivity != null && destroyActivityName.equals(contextActivity.getClass().getName())
                    && activity == contextActivity && !activity.isChangingConfigurations()) {

                // Providers and notifications are cleaned up first, because nothing runs after
                // killProcess.
                RXActivityLifecycleProvider.getInstance().onDestroy();
                RXFragmentLifecycleProvider.getInstance().onDestroy();
                NotificationUtils.cancelAllNotification(activity);

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    // 弹出退出游戏提示框
    private void showExitGameDialog(final Activity activity) {
        LogUtils.d("退出游戏---弹出提示框");
        // Cancel is wired to exiting (notifications cleared, activity finished, process killed)
        // and confirm to continuing, which only logs.
        exitGameDialog = new ConfirmDialog.Builder(activity, ResourcesUtils.getStyleId(activity, "jy_sdk_isfloating_dialog"))
                .setTitle(ResourcesUtils.getStringFromResources(activity, "jy_sdk_exit_game_title"))
                .setMsg(ResourcesUtils.getStringFromResources(activity, "jy_sdk_exit_game_tip"))
                .setCancelText(ResourcesUtils.getStringFromResources(activity, "jy_sdk_exit_game_click_exit"))
                .setConfirmText(ResourcesUtils.getStringFromResources(activity, "jy_sdk_exit_game_click_continue"))
                .setCancelClick(v -> {
                    LogUtils.e("点击了退出游戏");
                    NotificationUtils.cancelAllNotification(activity);
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }).setConfirmClick(v -> {
                    LogUtils.d("点击了继续游戏");
                }).build();
        // Clearing the field on dismiss lets onBackPressed build a fresh dialog the next time.
        exitGameDialog.setOnDismissListener(v -> onExitGameDismissed(v));
        exitGameDialog.show();
        exitGameDialog.setCancelable(true);
        exitGameDialog.setCanceledOnTouchOutside(true);
    }

    private void onExitGameDismissed(DialogInterface dialogInterface){
        exitGameDialog = null;
    }

    /**
     * Builds the agreement dialog with two clickable links in its statement text. Agree leads to
     * the permission request; disagree either completes init or asks the user to confirm exiting.
     */
    private void showUserAgreementDialog(final Activity context) {
        if(null != userAgreementDialog){
            return;
        }

        String agreementName = ResourcesUtils.getStringFromResources(context, "jy_sdk_user_agreement_protocol");
        String privacyName = ResourcesUtils.getStringFromResources(context, "jy_sdk_user_agreement_privacy");
        SpannableString spannableString = new SpannableString(ResourcesUtils.getStringFromResources(context, "jy_sdk_user_agreement_statement"));
        int agreementNameSize = agreementName.length();
        int privacyNameSize = privacyName.length();
        // The positions of the two names inside the statement text bound the clickable spans, so
        // each name has to appear in the statement string.
        int agreementNameStart = spannableString.toString().indexOf(agreementName);
        int privacyNameStart = spannableString.toString().indexOf(privacyName);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewDialog webViewDialog = WebViewDialog.Builder.create(context)
                        .setTitle(ResourcesUtils.getStringFromResources(context, "jy_sdk_user_agreement_protocol"))
                        .setUrl(!TextUtils.isEmpty(AppInfoHelper.getInstance().getAppInfo().getUserAgreementUrl()) ?
                                AppInfoHelper.getInstance().getAppInfo().getUserAgreementUrl() :
                                String.format("https://docs.partner.example/agreement/%s/index.html", AppInfoHelper.getInstance().getAppInfo().getRelatedCompany()))
                        .build();
                webViewDialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Sets the link color from a color resource in place of the default link color.
                ds.setColor(context.getResources().getColor(ResourcesUtils.getColorId(context, "jy_sdk_color_169bd5")));
            }
        }, agreementNameStart, agreementNameStart + agreementNameSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewDialog webViewDialog = WebViewDialog.Builder.create(context)
                        .setTitle(ResourcesUtils.getStringFromResources(context, "jy_sdk_user_agreement_privacy"))
                        .setUrl(!TextUtils.isEmpty(AppInfoHelper.getInstance().getAppInfo().getPrivacyPolicyUrl()) ?
                                AppInfoHelper.getInstance().getAppInfo().getPrivacyPolicyUrl() :
                                String.format("https://docs.partner.example/privacy/%s/index.html", AppInfoHelper.getInstance().getAppInfo().getRelatedCompany()))
                        .build();
                webViewDialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(ResourcesUtils.getColorId(context, "jy_sdk_color_169bd5")));
            }
        }, privacyNameStart, privacyNameStart + privacyNameSize, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        userAgreementDialog = UserAgreementDialog.Builder.create(context)
                .setTitleText(ResourcesUtils.getStringFromResources(context, "jy_sdk_user_agreement_title"))
                .setContentText(ResourcesUtils.getStringFromResources(context, "jy_sdk_user_agreement_content"))
                .setStatementText(spannableString)
                .setDisagreeBtnText(ResourcesUtils.getStringFromResources(context, "jy_sdk_user_agreement_disagree"))
                .setAgreeBtnText(ResourcesUtils.getStringFromResources(context, "jy_sdk_user_agreement_agree"))
                .setDisagreeBtnClickListener(v -> {
                    onDisagreeClicked(v);
                }).setAgreeBtnClickListener(v -> {
                    onUserAgreeClicked(context, v);
                }).build();
        userAgreementDialog.setOnDismissListener(dialog -> onUserAgreementDismissed(dialog));
        userAgreementDialog.show();
        // Saved in seconds after showing. The init gate compares it with selfProtectInterval, in
        // minutes, to decide when to show the dialog again.
        SPUtils.getInstance(context).putLong("jy_sdk_has_show_user_agreement_time", TimeUtils.getTimeStamp() / 1000);
    }

    /**
     * Declining either leads to a confirm-exit dialog or, when the app info does not require
     * exiting, completes init without asking for permissions.
     */
    private void onDisagreeClicked(View v) {
        AppInfo appInfo = AppInfoHelper.getInstance().getAppInfo();
        if (appInfo.isSelfProtectDisagreeExit()) {
            postDisagreeExitDialog();
        } else {
            sdkInited = true;
            initReady = true;
            if (initListener != null) {
                initListener.onInitSuccess();
                initListener = null;
            }
        }
    }

    private void onUserAgreeClicked(final Activity context, View v) {
        // Agreement is stored before the permission request, so the gate won't show the dialog
        // again and reportInitInfo can start statistics.
        SPUtils.getInstance(context).putBoolean("jy_sdk_user_agreement", true);
        requestPermissionsOnUi(context);
    }

    private void postDisagreeExitDialog() {
        Activity context = JYSDK.getInstance().getContextActivity();
        if (context != null) {
            context.runOnUiThread(() -> showDisagreeExitDialog(context));
        }
    }

    /**
     * Leaving the app is the cancel action. Confirm re-shows the agreement through
     * onExitDialogConfirmed, so the user keeps returning to it until agreeing or exiting.
     */
    private void showDisagreeExitDialog(final Activity context) {
        if (disagreeExitDialog != null) {
            return;
        }
        disagreeExitDialog = new ConfirmDialog.Builder(context)
                .setTitle(null)
                .setMsg(ResourcesUtils.getStringFromResources(context, "jy_sdk_user_agreement_disagree_exit_game_tip"))
                .setMsgLineSpacing(1.2f, 1.2f)
                .setCancelText(ResourcesUtils.getStringFromResources(context, "jy_sdk_user_agreement_disagree_and_exit_game"))
                .setConfirmText(ResourcesUtils.getStringFromResources(context, "jy_sdk_user_agreement_i_known"))
                .setCancelClick(v -> {
                    context.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }).setConfirmClick(v -> onExitDialogConfirmed(v))
                .build();
        disagreeExitDialog.setOnDismissListener(dialog -> onDisagreeExitDismissed(dialog));
        disagreeExitDialog.show();
    }

    private void postPermissionGuideDialog() {
        Activity context = JYSDK.getInstance().getContextActivity();
        if (context != null) {
            context.runOnUiThread(() -> showPermissionGuideDialog(context));
        }
    }

    /**
     * Guide dialog whose single button leads into the permission request. The show time is
     * recorded in seconds.
     */
    private void showPermissionGuideDialog(final Activity context) {
        if (permissionGuideDialog != null) {
            return;
        }
        permissionGuideDialog = PermissionGuideLineDialog.Builder.create(context)
                .setIKnowBtnClickListener(v -> {
                    onGuideLineKnown(context, v);
                }).build();
        permissionGuideDialog.setOnDismissListener(dialog -> onPermissionGuideDismissed(dialog));
        permissionGuideDialog.show();
        SPUtils.getInstance(context).putLong("jy_sdk_has_show_permission_guideline_time", TimeUtils.getTimeStamp() / 1000);
    }

    private void onGuideLineKnown(Activity context, View v) {
        requestPermissionsOnUi(context);
    }

    private void postAppSettingDialog() {
        Activity context = JYSDK.getInstance().getContextActivity();
        if (context != null) {
            context.runOnUiThread(() -> showAppSettingDialog(context));
        }
    }

    /**
     * Lists only the permission groups still missing, as localized labels, and offers to open this
     * app's system settings page.
     */
    private void showAppSettingDialog(final Activity context) {
        if (appSettingDialog != null) {
            return;
        }
        boolean hasReadWritePermission = PermissionCheckUtils.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasPhoneStatePermission = PermissionCheckUtils.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
        boolean hasLocationPermission = PermissionCheckUtils.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        String readWrite = "";
        String phoneState = "";
        String locationPermission = "";
        if (!hasReadWritePermission) {
            readWrite = ResourcesUtils.getStringFromResources(context, "jy_sdk_permission_of_external_storage");
        }
        // Phone state also counts as missing when getUUID returns empty, even if the permission is
        // granted.
        if (!hasPhoneStatePermission || TextUtils.isEmpty(JYSDK.getInstance().getUUID(context))) {
            phoneState = ResourcesUtils.getStringFromResources(context, "jy_sdk_permission_of_read_phone_state");
        }
        if (!hasLocationPermission) {
            locationPermission = ResourcesUtils.getStringFromResources(context, "jy_sdk_permission_of_access_location");
        }
        List<String> permissionList = new ArrayList<>();
        if (!TextUtils.isEmpty(readWrite)) {
            permissionList.add(readWrite);
        }
        if (!TextUtils.isEmpty(phoneState)) {
            permissionList.add(phoneState);
        }
        if (!TextUtils.isEmpty(locationPermission)) {
            permissionList.add(locationPermission);
        }
        StringBuilder permission = new StringBuilder();
        for (String permissionName : permissionList) {
            permission.append(permissionName);
            // A separator goes after each label except the last. With storage and location
            // missing, the result is the storage label, "、", then the location label, which fills
            // the placeholder in the intention string.
            if (permissionList.indexOf(permissionName) != permissionList.size() - 1) {
                permission.append("、");
            }
        }
        String appSettingMsg = String.format(ResourcesUtils.getStringFromResources(context, "jy_sdk_app_setting_permission_intention"), permission.toString());
        appSettingDialog = new ConfirmDialog.Builder(context)
                .setTitle(ResourcesUtils.getStringFromResources(context, "jy_sdk_app_setting_permission_tip"))
                .setMsg(appSettingMsg)
                .setMsgGravity(Gravity.START | Gravity.CENTER_VERTICAL)
                .setMsgLineSpacing(1.2f, 1.2f)
                .setCancelText(ResourcesUtils.getStringFromResources(context, "jy_sdk_app_setting_permission_click_no"))
                .setConfirmText(ResourcesUtils.getStringFromResources(context, "jy_sdk_app_setting_permission_click_yes"))
                .setCancelClick(v -> LogUtils.i("权限引导弹窗点击-取消"))
                .setConfirmClick(v -> {
                    LogUtils.i("权限引导弹窗点击-设置");
                    Intent intent = new Intent();
                    // NEW_TASK plus a package: URI for this app opens its system details page,
                    // where permissions can be changed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                }).build();
        appSettingDialog.setOnDismissListener(dialog -> onAppSettingDismissed(dialog));
        appSettingDialog.show();
        SPUtils.getInstance(context).putLong("jy_sdk_has_show_app_setting_permission_time", TimeUtils.getTimeStamp() / 1000);
    }

    /**
     * Any dismissal, whichever button was pressed, completes init and notifies the listener once.
     */
    private void onAppSettingDismissed(DialogInterface dialog) {
        sdkInited = true;
        initReady = true;
        if (initListener != null) {
            initListener.onInitSuccess();
            initListener = null;
        }
        appSettingDialog = null;
    }

    private void onDisagreeExitDismissed(DialogInterface dialog) {
        disagreeExitDialog = null;
    }

    private void onUserAgreementDismissed(DialogInterface dialog) {
        userAgreementDialog = null;
    }

    private void onPermissionGuideDismissed(DialogInterface dialog) {
        permissionGuideDialog = null;
    }

    // "我知道了"后重新弹出用户协议
    private void onExitDialogConfirmed(View v) {
        postUserAgreementDialog();
    }

    /**
     * Validates the setup, throttles repeat calls, then starts the channel init and the signed
     * server request; their listeners decide when init is complete.
     */
    private void doInit(Activity activity, InitListener listener) {

        Context context = JYSDK.getInstance().getApplicationBaseContext();
        if (context == null) {
            LogUtils.e("请检查application是否继承JYApplication或Manifest是否已添加JYApplication");
            return;
        }

        if (activity == null) {
            LogUtils.e("请检查是否在游戏主界面初始化SDK，并传入当前游戏主界面Activity");
            return;
        }

        final String pid = SDKConfigHelper.getInstance().getSDKConfigValue("pid");
        if (TextUtils.isEmpty(pid)) {
            LogUtils.e("请检查SDK PID是否配置正确");
            return;
        }

        // A call within 2000 of the last accepted one is dropped without notifying its listener.
        // lastInitTime is updated only after the earlier checks pass.
        if (TimeUtils.getTimeStamp() - lastInitTime < 2000) {
            LogUtils.e("请勿频繁请求SDK初始化接口");
            return;
        }
        lastInitTime = TimeUtils.getTimeStamp();

        // Already complete: the new listener is answered directly and never stored, so no second
        // init runs.
        if (isSDKInited()) {
            if (listener != null) {
                listener.onInitSuccess();
            }
            return;
        }

        // Stored before the channel init and the request begin, so any completion path can reach
        // it.
        this.initListener = listener;

        if (channelProxy != null) {
            // Channel init and the server request both start here. Their callbacks set initReady
            // and sdkInited, and the second to finish runs the gate.
            channelProxy.init(activity, channelInitListener);
        }

        Map<String, String> requestData = new HashMap<>();
        long timestamp = TimeUtils.getTimeStamp();
        // sign is the MD5 of pid, a fixed string and the same timestamp sent as t, so the receiver
        // can recompute it from the request fields.
        String sign = MD5Utils.getMD5Str(pid + "YOUR_SIGN_SECRET" + timestamp);
        requestData.put("pid", pid);
        requestData.put("t", String.valueOf(timestamp));
        requestData.put("sign", sign);
        BaseHttp.get("https://api.partner.example/api/v1/app/info", requestData, null, new BaseHttp.DataCallBack() {
            @Override
            public void requestSuccess(String data) {
                LogUtils.d("初始化请求成功：" + data);
                // An empty response body reaches neither branch, so no init callback fires for it.
                if (!TextUtils.isEmpty(data)) {
                    Map<String, String> map = JsonUtils.getKeyMap(data);
                    String code = map.get("code");
                    String infoJson = map.get("data");
                    String message = map.get("msg");
                    int codeInt = -1;
                    try {
                        if (!TextUtils.isEmpty(code)) {
                            codeInt = Integer.parseInt(code);
                            // Success needs code 0 and non-empty data. Code "0" with empty data,
                            // or code "abc" (parsing fails, codeInt stays -1), both fall through
                            // to the failure report.
                            if (codeInt == 0 && !TextUtils.isEmpty(infoJson)) {
                                Map<String, String> infoMap = JsonUtils.getKeyMap(infoJson);
                                appInfo = AppInfo.createAppInfo(infoMap);
                                // Saved before notifying, so readKefuQq sees the new value once
                                // init proceeds.
                                saveKefuConfig(context, appInfo);
                                LogUtils.d("初始化成功：" + appInfo.toString());
                                if (uiInitListener != null) {
                                    uiInitListener.onInitSuccess();
                                }
                                // Returning here keeps the failure report below from also firing.
                                return;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    if (TextUtils.isEmpty(message)) {
                        // Failure always carries some message, even when the response gives none.
                        message = "unknown error";
                    }
                    LogUtils.e("初始化失败：code：" + codeInt + " | msg：" + message);
                    if (uiInitListener != null) {
                        uiInitListener.onInitFailure(codeInt,message);
                    }
                }
            }

            @Override
            public void requestFailure(int code, String errorMsg) {
                LogUtils.d("初始化请求失败：code：" + code + " | msg：" + errorMsg);
                if (uiInitListener != null) {
                    uiInitListener.onInitFailure(code, errorMsg);
                }
            }

            @Override
            public void requestNoConnect(String debug, String fatal, String disconnectTip) {
                LogUtils.d("初始化请求失败：当前无网络连接");
                if (uiInitListener != null) {
                    // No connection is reported with code -1, the same code as an unparseable
                    // response.
                    uiInitListener.onInitFailure(-1,"当前无网络连接");
                }
            }
        });

        // 日志上报
        EventTracker.getInstance().track("sdk_init");
    }

}
