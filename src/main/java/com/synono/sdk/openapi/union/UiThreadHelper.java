/*
 * Hands a runnable to the UI thread, through activity.runOnUiThread when an activity is given and
 * otherwise through Run.onUiAsync, so callers may pass a null activity.
 */
package com.synono.sdk.openapi.union;

import android.app.Activity;

import com.synono.sdk.openapi.base.open.handler.Run;

public class UiThreadHelper {
    private static final UiThreadHelper instance = new UiThreadHelper();

    public static UiThreadHelper getInstance() {
        return instance;
    }

    /**
     * Runs on the activity's UI thread (at once when already on it); without an activity it is queued
     * on the main looper.
     */
    public void post(Activity activity, Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            Run.onUiAsync(runnable);
        }
    }
}
