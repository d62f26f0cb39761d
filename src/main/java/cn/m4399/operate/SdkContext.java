/*
 * A process-wide static holder for the SDK's application context, options, app info and a shared
 * thread pool. Constructing SdkOptions stores the context, so an options object must exist before
 * init, which needs appContext to set up networking and downloads. init takes effect once: after
 * both the options and the context are set, later calls return at once. The getters for options
 * and app info return fresh defaults when nothing is stored, without storing them.
 */
package cn.m4399.operate;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.m4399.operate.support.network.ImageLoader;
import cn.m4399.operate.support.network.NetworkConfig;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkContext {

    public static final int RETRY_TIMES = 3;

    /**
     * The lower and upper bounds that calcThreadCount applies to the pool size.
     */
    public static final int MIN_THREADS = 5;
    public static final int MAX_THREADS = 12;

    /**
     * Assigned only by the SdkOptions constructor, so each later construction overwrites it.
     */
    public static Context appContext;
    public static AppInfo appInfo;
    public static SdkOptions options;
    /**
     * Created on the first getExecutor call with calcThreadCount threads and reused after that.
     */
    public static ExecutorService executor;

    public static String getVersion() {
        return "1.1.0+37";
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static ImageLoader getNetwork() {
        return ImageLoader.getInstance();
    }

    public static LayoutInflater getInflater() {
        return LayoutInflater.from(appContext);
    }

    public static View inflate(int resId) {
        // With a null root, the view comes back unattached and without layout params from a
        // parent.
        return LayoutInflater.from(appContext).inflate(resId, null);
    }

    public static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(calcThreadCount());
        }
        return executor;
    }

    public static int calcThreadCount() {
        // Four threads per core, clamped to 5..12: 1 core gives 4, which is raised to 5; 2 cores
        // give 8; 4 cores give 16, which is capped at 12.
        int threads = Runtime.getRuntime().availableProcessors() * 4;
        if (threads < MIN_THREADS) {
            return MIN_THREADS;
        }

        return Math.min(threads, MAX_THREADS);
    }

    public static void log(String tag, String msg) {
        Logger.log(tag, msg);
    }

    public static boolean isDebug() {
        // Reads options directly, so init must have run first; a null build type compares as
        // false.
        return "debug".equalsIgnoreCase(options.sdkBuildType);
    }

    public static void init(SdkOptions options) {
        // Once both are set, later calls ignore their argument entirely.
        if (SdkContext.options != null && appContext != null) {
            return;
        }

        // Logged before storing; getConfig shows a default AppInfo if setConfig has not run.
        Logger.logf("%s, %s", options, getConfig());
        SdkContext.options = options;
        Logger.setEnabled(SdkContext.options.debuggable);
        // 初始化网络选项
        NetworkConfig.init(appContext);
        // 初始化下载任务
        DownloadManager.init(appContext);
        // Crash reporting is installed only when the options ask for it.
        if (SdkContext.options.uploadCrash) {
            CrashReporter.install();
        }
    }

    /**
     * Returns a fresh default when init has not run; the stored options and context are not
     * changed.
     */
    public static SdkOptions getOptions() {
        if (options == null) {
            return new SdkOptions(appContext);
        }
        return options;
    }

    public static void setConfig(AppInfo config) {
        appInfo = config;
    }

    public static AppInfo getConfig() {
        // The default is not stored, so each call before setConfig returns a new empty AppInfo.
        if (appInfo == null) {
            return new AppInfo();
        }
        return appInfo;
    }

    public static int getActivityTheme() {
        // Falls back to 0 when init has not run, because default options leave activityTheme
        // unset.
        return getOptions().activityTheme;
    }

    /**
     * A builder of SDK settings whose setters return this for chaining; any value not set keeps
     * its field default.
     */
    public static class SdkOptions {
        public String appId;
        public String authority = "";
        public String sdkName;
        public String sdkVersion;
        public String sdkBuildType;
        public String mainDir;
        public String channel;
        public String userAgent;
        public boolean debuggable;
        public boolean uploadCrash = false;
        // 忽略ssl证书错误
        public boolean ignoreSslError = false;
        public int popExitAnim;
        public int popEnterAnim;
        public boolean compatNotch;
        public int exitAnim;
        public int enterAnim;
        public int windowAnimations;
        public int activityTheme;

        /**
         * Stores the context as the global appContext, which init and getMainDir read.
         */
        public SdkOptions(Context context) {
            SdkContext.appContext = context;
        }

        public SdkOptions setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public SdkOptions setAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        public SdkOptions setMainDir(String mainDir) {
            this.mainDir = mainDir;
            return this;
        }

        public SdkOptions setSdkName(String sdkName) {
            this.sdkName = sdkName;
            return this;
        }

        public SdkOptions setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public SdkOptions setSdkBuildType(String sdkBuildType) {
            this.sdkBuildType = sdkBuildType;
            return this;
        }

        public SdkOptions setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public SdkOptions setUserAgent(String ua) {
            this.userAgent = ua;
            return this;
        }

        @Override
        public String toString() {
            // Omits the channel, notch, theme and animation fields.
            return "Options{appContext=" + appContext
                    + ", appId='" + appId + '\''
                    + ", authority='" + authority + '\''
                    + ", sdkName='" + sdkName + '\''
                    + ", sdkVersion='" + sdkVersion + '\''
                    + ", sdkBuildType='" + sdkBuildType + '\''
                    + ", mainDir='" + mainDir + '\''
                    + ", userAgent='" + userAgent + '\''
                    + ", uploadCrash=" + uploadCrash
                    + ", ignoreSslError=" + ignoreSslError
                    + ", debuggable=" + debuggable
                    + '}';
        }

        /**
         * 获取SDK沙盒的根目录
         *
         * @return 返回沙盒全路径
         */
        public String getMainDir() {
            // Resolved lazily: it prefers the external files directory, falls back to internal
            // storage, and then creates the sdkName subfolder, so with sdkName "sdk" the result is
            // <files dir>/sdk. If creation fails, mainDir stays unset and the next call tries
            // again.
            if (TextUtils.isEmpty(mainDir)) {
                File file = appContext.getExternalFilesDir(null);
                if (file == null) {
                    // 内部存储
                    file = appContext.getFilesDir();
                }
                if (DirUtils.mkdirs(file, new String[]{sdkName})) {
                    mainDir = file.getAbsolutePath() + File.separator + sdkName;
                }
            }
            return mainDir;
        }

        public SdkOptions setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public SdkOptions setIgnoreSslError(boolean ignore) {
            this.ignoreSslError = ignore;
            return this;
        }

        public SdkOptions setUploadCrash(boolean upload) {
            this.uploadCrash = upload;
            return this;
        }

        public SdkOptions setExitAnim(int exitAnim) {
            this.exitAnim = exitAnim;
            return this;
        }

        public SdkOptions setActivityTheme(int activityTheme) {
            this.activityTheme = activityTheme;
            return this;
        }

        public SdkOptions setPopEnterAnim(int popEnterAnim) {
            this.popEnterAnim = popEnterAnim;
            return this;
        }

        public SdkOptions setCompatNotch(boolean compatNotch) {
            this.compatNotch = compatNotch;
            return this;
        }

        public SdkOptions setWindowAnimations(int windowAnimations) {
            this.windowAnimations = windowAnimations;
            return this;
        }

        public SdkOptions setPopExitAnim(int popExitAnim) {
            this.popExitAnim = popExitAnim;
            return this;
        }

        public SdkOptions setEnterAnim(int enterAnim) {
            this.enterAnim = enterAnim;
            return this;
        }
    }

    /**
     * App identity set through setConfig; every field starts as an empty string.
     */
    public static class AppInfo {
        // 应用名
        public String name = "";
        // 产品ID
        public String id = "";
        public String state = "";

        public AppInfo setId(String id) {
            this.id = id;
            return this;
        }

        public AppInfo setName(String name) {
            this.name = name;
            return this;
        }

        public AppInfo setState(String state) {
            this.state = state;
            return this;
        }

        @Override
        public String toString() {
            return "AppInfo{" +
                    "name='" + name + '\'' +
                    ", id='" + id + '\'' +
                    ", state='" + state + '\'' +
                    '}';
        }
    }
}
