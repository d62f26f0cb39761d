/*
 * Static helpers that show short toasts and start activities from the application context; the int
 * overloads resolve the string id to text before showing it.
 */
package cn.m4399.operate;

import android.widget.Toast;

/**
 * Short toasts on the SDK's application context, by string id or text.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(CharSequence text) {
        Toast.makeText(SdkContext.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int stringId) {
        show(SdkContext.getAppContext().getText(stringId));
    }

    /** Starts an activity (from the application context, the intent carries FLAG_ACTIVITY_NEW_TASK). */
    public static void startActivity(android.content.Intent intent) {
        startActivity(SdkContext.getAppContext(), intent);
    }

    public static void startActivity(android.content.Context context, android.content.Intent intent) {
        try {
            // A missing target activity is only logged, not thrown, so callers get no sign that
            // nothing opened.
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Logger.logError("no activity for %s", intent);
        }
    }

    /**
     * Both of these aliases forward to show(int) and behave exactly like it.
     */
    public static void showToast(int stringId) { show(stringId); }
    public static void showRes(int stringId) { show(stringId); }
}
