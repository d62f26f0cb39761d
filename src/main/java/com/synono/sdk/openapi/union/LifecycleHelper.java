/*
 * init registers the singleton for the application's activity callbacks. The callbacks then keep a
 * weak reference that getCurrentActivity returns and that BaseSdk uses as its fallback.
 */
package com.synono.sdk.openapi.union;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows which activity of the app is in front (the last one created or resumed).
 */
public class LifecycleHelper implements Application.ActivityLifecycleCallbacks {
    private static final LifecycleHelper instance = new LifecycleHelper();
    /**
     * Weak so the helper does not keep a closed activity alive; get may return null.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    private Application registered;

    public static LifecycleHelper getInstance() {
        return instance;
    }

    public void init(Application application) {
        // Calling again with the same application does nothing, so callbacks are not registered
        // twice. A different application is registered too, and the old one keeps its
        // registration.
        if (registered != application) {
            registered = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the one held, so finishing a background
        // activity keeps the front one.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
