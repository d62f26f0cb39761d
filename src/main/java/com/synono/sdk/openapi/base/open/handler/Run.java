/*
 * Posts Runnables to a Handler bound to the main Looper, so code on any thread can hand UI work to
 * the main thread.
 */
package com.synono.sdk.openapi.base.open.handler;

import android.os.Handler;
import android.os.Looper;

public class Run {
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Queues work on the UI thread; it runs after the caller returns, in the order queued.
     */
    public static void onUiAsync(Runnable runnable) {
        uiHandler.post(runnable);
    }
}
