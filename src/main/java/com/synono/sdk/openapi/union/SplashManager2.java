/*
 * Shows a full-screen dialog of text on a coloured background over the activity LifecycleHelper
 * reports in front, then dismisses it after DURATION_MS and tells the listener the splash ended.
 * showSplash passes the application's label and a fixed colour into show. onSplashStart always
 * fires before anything is drawn. onSplashEnd always fires once after the delay, even when no
 * activity was in front and nothing was shown.
 */
package com.synono.sdk.openapi.union;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.synono.sdk.openapi.base.open.listener.AppSplashListener;

/**
 * The SDK's own splash: the game's name full screen over the front activity for a moment.
 */
public class SplashManager2 {
    public static final long DURATION_MS = 1500;
    private static final SplashManager2 instance = new SplashManager2();
    /**
     * Bound to the main looper, so the dismissal and onSplashEnd run on the UI thread whatever
     * thread called show.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SplashManager2 getInstance() {
        return instance;
    }

    public void showSplash(Application application, int orientation, AppSplashListener listener) {
        show(application.getApplicationInfo().loadLabel(application.getPackageManager()), 0xFF1E6FD9, listener);
    }

    /**
     * A splash of text on a background colour over the front activity; the channel's splash uses it too.
     */
    public void show(CharSequence text, int backgroundColor, AppSplashListener listener) {
        listener.onSplashStart();
        Activity activity = LifecycleHelper.getInstance().getCurrentActivity();
        Dialog splash = null;
        if (activity != null) {
            splash = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
            TextView logo = new TextView(activity);
            logo.setText(text);
            logo.setGravity(Gravity.CENTER);
            logo.setTextSize(28);
            logo.setTextColor(Color.WHITE);
            logo.setBackgroundColor(backgroundColor);
            splash.setContentView(logo);
            splash.setCancelable(false);
            splash.show();
        }
        // A final copy lets the delayed lambda capture the dialog, which may be null.
        final Dialog shown = splash;
        handler.postDelayed(() -> {
            // The check skips a dialog that was never made because no activity was in front, or
            // one that other code already closed.
            if (shown != null && shown.isShowing()) {
                shown.dismiss();
            }
            listener.onSplashEnd();
        }, DURATION_MS);
    }
}
