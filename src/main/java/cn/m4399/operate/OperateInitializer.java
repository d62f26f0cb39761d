/*
 * Runs the startup sequence as a chain of asynchronous steps. init configures SdkContext and debug
 * setup, adjusts hidden-API behaviour on newer platforms, loads the native library and asks
 * AppContext to load the config. On success, checkUpgrade either starts an upgrade check or goes
 * straight to showNotice. Upgrade callbacks come back through runNoticeCheck. showNotice may hold
 * the flow behind a maintenance dialog until it is dismissed. finishInit loads user info, starts
 * the modules and sets initialized. The global init listener is then told the login state. Any
 * failure before that point reports false to the same listener.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.upgrade.UpgradeManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OperateInitializer {
    static {
        // Runs once, when the class is first loaded.
        SdkContext.log(AppContext.MODULE_NAME, "release");
    }

    /**
     * Set true only in finishInit's callback, after the modules have started; nothing here resets
     * it.
     */
    public static boolean initialized;

    /**
     * The check below is strict, so it runs on API 28 and above.
     */
    public static final int HIDDEN_API_SDK_LEVEL = 27;

    /**
     * Continues init with the maintenance notice, used by the upgrade callbacks.
     */
    public static void runNoticeCheck(OperateInitializer initializer, Activity activity,
                                      ConfigResponse.OperateConfig config) {
        initializer.showNotice(activity, config);
    }

    public void init(final Activity activity, final OperateCenterConfig oc) {
        AppContext app = AppContext.getInstance();

        SdkContext.SdkOptions options = new SdkContext.SdkOptions(activity.getApplicationContext());
        options.setAppId(oc.getGameKey())
                .setSdkName(AppContext.MODULE_NAME)
                .setChannel(ResUtils.getDisplayString(ResUtils.getString("m4399_ope_init_prompt_sdk_name")))
                .setSdkVersion(AppContext.getVersion())
                .setSdkBuildType("release")
                .setAuthority("operate")
                .setUserAgent(buildUserAgent(activity))
                .setActivityTheme(ResUtils.getStyle("m4399TranslucentFullscreenActivityTheme"))
                .setEnterAnim(ResUtils.getAnim("m4399_ope_support_slide_in_right"))
                .setExitAnim(ResUtils.getAnim("m4399_ope_support_slide_out_left"))
                .setPopEnterAnim(ResUtils.getAnim("m4399_ope_support_slide_in_left"))
                .setPopExitAnim(ResUtils.getAnim("m4399_ope_support_slide_out_right"))
                .setWindowAnimations(ResUtils.getStyle("m4399.Anim.Slide"))
                .setCompatNotch(OperateCenter.getInstance().getConfig().compatNotch())
                .setUploadCrash(true);

        SdkContext.init(options);

        new DebugSetup().setup(activity, oc.isDebugEnabled());

        // Handle android p blacklist.
        if (DeviceInfo3.sdkLevel > HIDDEN_API_SDK_LEVEL) {
            unlockHiddenApi();
        }

        // Fetched once here and used by every failure path of init.
        final OperateCenter.OnInitGloabListener listener = getInitListener();
        // Load native library.
        if (!loadNativeLibrary()) {
            listener.onInitFinished(false, new User());
            return;
        }

        app.init(activity, new PayCallback<Void>() {
            @Override
            public void onResult(Result<Void> result) {
                if (!result.isSuccess()) {
                    ToastUtils.showToast(ResUtils.getString("m4399_ope_init_config_error"));
                    listener.onInitFinished(false, new User());
                    // The listener is notified before the app exits.
                    FileUtils.exitApp(app.getActivity());
                    return;
                }
                // Reads the config that app.init has just loaded into AppContext.
                OperateInitializer.this.checkUpgrade(activity, AppContext.getInstance().getOperateConfig());
            }
        });
    }

    /**
     * Get init callback.
     *
     * @return The init callback.
     */
    private OperateCenter.OnInitGloabListener getInitListener() {
        return OperateCenter.getInstance().getOnInitGloabListener();
    }

    /**
     * Uses reflection to set ActivityThread's mHiddenApiWarningShown to true. Any Throwable is
     * swallowed, so init goes on when these members are missing.
     */
    private void unlockHiddenApi() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Throwable ignored) {

        }
    }

    private void checkUpgrade(final Activity activity, final ConfigResponse.OperateConfig config) {
        // With auto update off, no check is made and the flow goes straight to the notice.
        if (config.autoUpdateSwitch)
            UpgradeManager.check(new UpgradeCheckCallback(this, activity, config));
        else
            showNotice(activity, config);
    }

    private void showNotice(final Activity activity, final ConfigResponse.OperateConfig config) {
        final OperateCenter.OnInitGloabListener listener = getInitListener();

        // While maintenance is on, init finishes only when the dialog is dismissed, so the
        // listener waits on the user.
        if (config.gameMtState) {
            MaintainDialog dialog = new MaintainDialog(activity,
                    "http://" + config.gameMtContent,
                    config.gameMtTitle,
                    config.gameMtCancelable);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishInit(activity, listener);
                }
            });
            dialog.show();
        } else {
            finishInit(activity, listener);
        }
    }

    private void finishInit(final Activity ac, final OperateCenter.OnInitGloabListener listener) {
        AppContext app = AppContext.getInstance();

        app.loadUserInfo(ac, new PayCallback<UserInfo2>() {
            @Override
            public void onResult(Result<UserInfo2> result) {
                // Goes on whatever the result code is; login state and user both come from the
                // returned data.
                UserInfo2 uf = result.getData();

                new ModuleInitializer().init();
                new ScreenshotShareBanner().registerScreenshotObservers(ac);
                new PopupController().restartPolling();
                RechargeManager.getInstance().updateConfig(app.getPayConfig());

                // Set before the listener call so the listener already sees initialization as
                // done.
                OperateInitializer.initialized = true;

                listener.onInitFinished(uf.isLoggedIn(), uf.getUser());
            }
        });
    }

    private boolean loadNativeLibrary() {
        try {
            // Any Throwable, such as UnsatisfiedLinkError, is caught and turned into false.
            System.loadLibrary("m4399OperateSDKNative");
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    private String buildUserAgent(Context context) {
        // Index stored in the default preferences. 1 appends the Test suffix, 2 appends the Lct
        // suffix, and 0 or any other value keeps the base agent.
        int index = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("server_environment_key", 0);
        String userAgent = "4399android 4399OperateSDK";
        if (index == 1) {
            userAgent += " Environment:Test";
        } else if (index == 2) {
            userAgent += " Environment:Lct";
        }
        return userAgent;
    }
}
