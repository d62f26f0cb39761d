/*
 * Posts runnables to the main looper, including repeating chains that post themselves again after
 * each run. removeAll and clearAfterDelay clear only this instance's handler, so separate
 * schedulers never clear each other.
 */
package cn.m4399.operate.aga.anti;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadScheduler {

    public final Handler handler;

    public MainThreadScheduler() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void post(Runnable main) {
        handler.post(main);
    }

    public void postDelayed(Runnable run, long ms) {
        handler.postDelayed(run, ms);
    }

    public void postForever(Runnable main, long delay) {
        // Integer.MAX_VALUE runs are treated as endless. At one run every 5000 ms they would take
        // more than three hundred years to run out.
        postRepeated(main, delay, Integer.MAX_VALUE);
    }

    public void postRepeated(final Runnable main, final long delay, final int count) {
        if (count <= 0) { return; }
        // A zero or negative delay runs main once, whatever the count.
        if (delay <= 0) {
            handler.post(main);
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                main.run();
                // The next run is only scheduled after main returns. For example, count 3 with
                // delay 100 runs at about 100, 200 and 300 ms. The handler holds a new wrapper
                // each time rather than main, so only removeAll or clearAfterDelay ends the chain.
                postRepeated(main, delay, count - 1);
            }
        }, delay);
    }

    public void clearAfterDelay() {
        // Everything is cleared after 30 ms, so work posted before then still runs only if it
        // falls due first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getHandler(MainThreadScheduler.this).removeCallbacksAndMessages(null);
            }
        }, 30);
    }

    public void removeCallback(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void removeAll() {
        handler.removeCallbacksAndMessages(null);
    }

    public static Handler getHandler(MainThreadScheduler scheduler) {
        return scheduler.handler;
    }

}
