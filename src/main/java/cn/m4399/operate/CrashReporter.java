package cn.m4399.operate;

import android.os.AsyncTask;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Custom {@link Thread.UncaughtExceptionHandler} to report crashes to specified API.
 *
 * <p>If crash is not caused by our own, we won't record it.</p>
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    // The cache to write the crash for HTTP to send.
    public final String reportDir;
    // The error report API.
    public static final String REPORT_URL = "https://report.example/openapiv2/report-index.html";
    // Only printable exceptions belonging to our own are needed to catch.
    public static final String PACKAGE_PREFIX = "cn.m4399";
    // Crash file format, like: 1493257983293436.crash.
    public static final String CRASH_SUFFIX = ".crash";
    // Delegate to system default crash handler.
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter(String cacheDir, Thread.UncaughtExceptionHandler defaultHandler) {
        this.reportDir = cacheDir;
        this.defaultHandler = defaultHandler;
    }

    /**
     * The handler is only installed when the crash directory can be created; earlier crash files
     * are uploaded only outside debug mode.
     */
    public static void install() {
        String cacheDir =
                SdkContext.getOptions().getMainDir() + File.separator + "crash";

        // Install only cache dir exist ok.
        if (DirUtils.ensureDir(cacheDir)) {
            // Get our own default uncaught exception handler.
            Thread.UncaughtExceptionHandler crashHandler = new CrashReporter(cacheDir,
                    Thread.getDefaultUncaughtExceptionHandler());

            // The previous default handler is kept and still called after each crash is recorded.
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);

            // We just report exceptions on release mode.
            if (!SdkContext.isDebug()) {
                new CrashUploadTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, cacheDir, REPORT_URL);
            }
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // To make sure it's caused by our own codes.
        String trace = stackTraceOf(e);
        // Only traces mentioning the package prefix are written, and only if the report directory
        // still exists or can be recreated.
        if (isOwnCrash(trace)) {

            try {
                // The need-for-sending data.
                long now = System.currentTimeMillis();

                SdkContext.AppInfo config = SdkContext.getConfig();
                SdkContext.SdkOptions options = SdkContext.getOptions();

                // One key=value pair per line is written to the crash file.
                Registry<String, String> bean = new Registry<String, String>()
                        // Device information
                        .put("device_id", AppContext.getInstance().getDeviceId())
                        .put("device_model", Build.MODEL)
                        .put("device_model_version", Build.VERSION.RELEASE)
                        .put("device_plateform_type", "Android")
                        .put("device_phone", "")
                        .put("device_sim_imsi", "")
                        .put("device_network_type", DeviceInfo3.getNetworkType())
                        // Developer application information
                        .put("app_game_key", options.appId)
                        .put("app_version", FileUtils.getAppVersionName() + "+" + FileUtils.getAppVersionCode())
                        .put("app_pkg_name", SdkContext.getAppContext().getPackageName())
                        // SDK information
                        .put("sdk_name", options.channel)
                        .put("sdk_version", options.sdkVersion)
                        // User status
                        .put("user_id", config.id)
                        .put("user_name", config.name)
                        .put("user_state", config.state)
                        // Error information
                        .put("error_time", String.valueOf(now))
                        .put("error_msg", trace);

                // The file is named after the crash time in milliseconds; two crashes in the same
                // millisecond write to the same file, the second overwriting the first.
                FileWriter writer = new FileWriter(crashFilePath(now), false);
                writer.write(bean.join(new String[]{"%s=%s", "\n"}));
                writer.close();
            } catch (IOException ie) {
                ie.printStackTrace();
                Logger.warn("Write trace message failed, %s", ie.getMessage());
            }
        }

        // Runs whether or not the crash was recorded, so the default process handling still
        // happens.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * Checks the prefix first, so the directory is only touched for own crashes.
     */
    private boolean isOwnCrash(String trace) {
        return trace.contains(PACKAGE_PREFIX) && DirUtils.ensureDir(reportDir);
    }

    private String crashFilePath(long time) {
        return reportDir + File.separator + time + CRASH_SUFFIX;
    }

    private String stackTraceOf(Throwable e) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            e.printStackTrace(new PrintStream(stream));
        } finally {
            try {
                stream.close();
            } catch (IOException ioe) {
                Logger.warn("Close stream failed: %s", ioe.getMessage());
            }
        }

        return stream.toString();
    }
}
