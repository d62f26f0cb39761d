/*
 * Watches one activity's content view for layout changes and the application's lifecycle
 * callbacks, and relays both to a single LifecycleListener. The constructor registers both hooks
 * at once, detach removes them and drops the listener, and setListener registers them again if
 * they were removed. Lifecycle callbacks arrive for every activity in the application, so each
 * relay compares the reported activity with the watched one by identity. When the watched activity
 * is destroyed while a listener is set, the relay also detaches.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

public class ActivityLayoutWatcher implements Application.ActivityLifecycleCallbacks,
        View.OnLayoutChangeListener {

    public final Activity activity;
    public final View contentView;
    public ActivityLayoutWatcher.LifecycleListener listener;
    public boolean attached;

    /**
     * Observes the android.R.id.content view and starts attached, so events are received at once
     * but are dropped until setListener supplies a listener.
     */
    public ActivityLayoutWatcher(Activity activity) {
        this.activity = activity;
        this.contentView = activity.findViewById(android.R.id.content);
        this.attached = true;
        this.contentView.addOnLayoutChangeListener(this);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * The attached flag keeps a second call from adding the layout listener and lifecycle
     * callbacks twice.
     */
    public void setListener(ActivityLayoutWatcher.LifecycleListener listener) {
        this.listener = listener;
        if (!this.attached) {
            this.attached = true;
            this.contentView.addOnLayoutChangeListener(this);
            this.activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.listener != null && activity == this.activity) {
            this.listener.onStarted(activity);
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (this.listener != null && activity == this.activity) {
            this.listener.onStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.listener != null && activity == this.activity) {
            this.listener.onDestroyed(activity);
            this.detach();
        }

    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
            oldRight, int oldBottom) {
        // Layout passes that happen while the activity is finishing are not reported.
        if (this.listener != null && !this.activity.isFinishing()) {
            // In mode 0 the size is the bounds difference, otherwise the raw right/bottom edges
            if (OrientationUtils.getOrientation() == 0) {
                this.listener.onSizeChanged(right - left, bottom - top);
            } else {
                this.listener.onSizeChanged(right, bottom);
            }
        }
    }

    /**
     * Resets the state so that a later setListener call registers both hooks again and starts
     * relaying to the new listener.
     */
    public void detach() {
        this.attached = false;
        this.listener = null;
        this.contentView.removeOnLayoutChangeListener(this);
        this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    public interface LifecycleListener extends ActivityLayoutWatcher.SizeListener {
        void onStopped(Activity activity);

        void onDestroyed(Activity activity);

        void onStarted(Activity activity);
    }

    public interface SizeListener {
        void onSizeChanged(int width, int height);
    }
}
