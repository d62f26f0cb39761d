/*
 * Static logger with two gates. enabled, set by setup from the system loggable property or a
 * "debug" build type, controls the print* and debug-style aliases. level, set by setLevel,
 * controls logError and logObject. Every message passes through formatMessage, which prefixes the
 * thread id and a caller mark. printLong splits long output into logcat-sized chunks. All output
 * goes out at error priority under the upper-cased product tag.
 */
package cn.m4399.operate;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * Light log.
 */
public class Logger {
    public static final int MAX_CHUNK_LENGTH = 4000;

    /**
     * Read at setLevel time, so setup must run before setLevel for a non-debug level to pick
     * VERBOSE.
     */
    public static boolean enabled = false;

    public static void printObject(Object data) {
        if (enabled) {
            printLong(formatMessage("%s", String.valueOf(data)));
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void printDebug(String msg, Object... args) {
        if (enabled) {
            printLong(formatMessage(msg, args));
        }
    }

    public static void logError(String msg, Object... args) {
        // Passes for DEBUG (3) or VERBOSE (2). level starts at 0 before setLevel runs, so it also
        // passes then.
        if (level <= Log.DEBUG)
            Log.e(tag, formatMessage(msg, args));
    }

    public static void logObject(Object data) {
        if (level <= Log.DEBUG)
            Log.e(tag, formatMessage("%s", String.valueOf(data)));
    }

    /**
     * This method and the others down to setLevel log whatever level or enabled holds.
     */
    public static void logWtf(String msg, Object... args) {
        Log.wtf(tag, formatMessage(msg, args));
    }

    public static void logErrorAlways(String msg, Object... args) {
        Log.e(tag, formatMessage(msg, args));
    }

    public static void logErrorValue(Object data) {
        Log.e(tag, formatMessage("%s", String.valueOf(data)));
    }

    public static void logErrorMessage(String msg, Object... args) {
        Log.e(tag, formatMessage(msg, args));
    }

    public static void logWtfWithThrowable(Throwable tr, String msg, Object... args) {
        Log.wtf(tag, formatMessage(msg, args), tr);
    }

    public static void logErrorWithThrowable(Throwable tr, String msg, Object... args) {
        Log.e(tag, formatMessage(msg, args), tr);
    }

    /**
     * Sets the log level.
     */
    public static void setLevel(boolean debugLevel) {
        if (debugLevel) {
            level = Log.DEBUG;
        } else {
            // Example: enabled true gives VERBOSE (2), so logError prints; enabled false gives
            // INFO (4), so it is silenced.
            level = enabled ? Log.VERBOSE : Log.INFO;
        }
    }

    public static int level;
    public static String tag;

    public static void setup(String productName, String buildType) {
        tag = productName.toUpperCase();
        // Either a loggable VERBOSE tag on the device or a build type of "debug" in any case turns
        // debug printing on.
        enabled = Log.isLoggable(tag, Log.VERBOSE) || "debug".equalsIgnoreCase(buildType);
    }

    /**
     * Format message.
     */
    public static String formatMessage(String msg, Object... args) {
        if (args != null)
            msg = String.format(Locale.US, msg, args);

        String mark = "<unknown>";

        StackTraceElement[] stacks = new Throwable().fillInStackTrace().getStackTrace();
        // Index 0 is formatMessage itself and index 1 is the Logger method that called it. The
        // mark comes from the frame at index 2, the caller of that method.
        for (int idx = 2; idx < stacks.length; ++idx) {
            if (stacks[idx].getClass().equals(Logger.class)) {
                continue;
            }

            String cn = stacks[idx].getClassName();
            cn = cn.substring(cn.lastIndexOf('.') + 1);
            // Example: "a.b.Outer$Inner" yields cn "Outer$Inner" and inner "Inner", so the mark is
            // "Inner.method". "a.b.Outer$1" has a digits-only inner, so the mark is
            // "Outer$1.method". A name with no '$' leaves inner equal to cn.
            String inner = cn.substring(cn.lastIndexOf('$') + 1);
            // Anonymous classes only have a number, so keep the outer class name for them.
            if (TextUtils.isDigitsOnly(inner)) {
                mark = cn + "." + stacks[idx].getMethodName();
            } else {
                mark = inner + "." + stacks[idx].getMethodName();
            }
            break;
        }

        long currentThreadId = Thread.currentThread().getId();
        // Example result: "[12] Inner.run: text".
        msg = String.format(Locale.US, "[%d] %s: %s", currentThreadId, mark, msg);

        return msg;
    }

    // Splits long text into chunks so that logcat prints all of it.
    public static void printLong(String msg) {
        int strLength = msg.length();
        // A message of exactly 4000 characters fails this test, but it still goes out in a single
        // call from the loop.
        if (strLength < MAX_CHUNK_LENGTH) {
            Log.e(tag, msg);
            return;
        }
        int start = 0;
        // Example: 9000 characters are printed as 0–4000, 4000–8000, then the last 1000. Adding
        // strLength on the final chunk pushes start past the end and stops the loop.
        while (start < strLength) {
            int end = start + MAX_CHUNK_LENGTH;
            if (strLength <= end) {
                Log.e(tag, msg.substring(start));
                start += strLength;
            } else {
                Log.e(tag, msg.substring(start, end));
                start = end;
            }
        }
    }

    // Names the callers use: debug-level ones print when enabled, error-level ones go to logError.
    public static void setEnabled(boolean on) { enabled = on; }
    public static void debug(String msg, Object... args) { printDebug(msg, args); }
    public static void d(String msg, Object... args) { printDebug(msg, args); }
    public static void log(String msg, Object... args) { printDebug(msg, args); }
    public static void logf(String msg, Object... args) { printDebug(msg, args); }
    public static void print(String msg, Object... args) { printDebug(msg, args); }
    public static void verbose(String msg, Object... args) { printDebug(msg, args); }
    public static void info(String msg, Object... args) { printDebug(msg, args); }
    public static void i(String msg, Object... args) { printDebug(msg, args); }
    public static void warn(String msg, Object... args) { logError(msg, args); }
    public static void w(String msg, Object... args) { logError(msg, args); }
    public static void e(String msg, Object... args) { logError(msg, args); }
    public static void error(String msg, Object... args) { logError(msg, args); }
}
