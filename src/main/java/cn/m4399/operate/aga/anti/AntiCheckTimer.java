/*
 * Polls every five seconds on the main thread whether the app is in the foreground and hands the
 * result to the listener, which uses it to drive the anti-addiction clock.
 */
package cn.m4399.operate.aga.anti;

import cn.m4399.operate.AppContext;

/**
 * Reports the app's foreground state to the listener once per check interval.
 *
 * {@link AntiEventListener}
 *
 */
public class AntiCheckTimer {

    public static final int checkIntervalSec = 5;

    public final MainThreadScheduler scheduler = new MainThreadScheduler();
    public final AntiEventListener  listener;

    public final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            listener.setForeground(!AppContext.getInstance().isBackground());
        }
    };

    public AntiCheckTimer(AntiEventListener listener) { this.listener = listener; }

    /**
     * Each call to start adds its own chain, repeating every 5000 ms.
     */
    public void start() { scheduler.postForever(checkTask, checkIntervalSec * 1000); }
}
