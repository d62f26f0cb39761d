/*
 * Drives polling and countdown tasks from one Handler on the main looper. start() posts the tick
 * runnable, which advances every task by the period, calls onTick and posts itself again until
 * stop(). Tasks are not removed when they reach their threshold, so they keep hearing ticks until
 * someone removes them.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A ticking timer on the main thread: every period seconds each task hears onTick with whether
 * its threshold has been reached, the ticks so far, the seconds elapsed and the seconds left.
 */
public class CountdownTimer {

    public abstract static class CountdownTask {
        /** The task's time, in seconds (the polling interval, or the countdown's length). */
        public final long interval;
        /**
         * Set equal to interval, so the countdown length is also the point where reached turns
         * true.
         */
        public final long threshold;
        long elapsed;

        public CountdownTask(long seconds) {
            this.interval = seconds;
            this.threshold = seconds;
        }

        /**
         * @param reached   elapsed >= threshold
         * @param cycles    ticks since the task was added
         * @param elapsed   seconds since the task was added
         * @param remaining seconds left to the threshold (0 once reached)
         */
        public abstract void onTick(boolean reached, long cycles, long elapsed, long remaining);
    }

    private final long periodSeconds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CountdownTask> tasks = new ArrayList<>();
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Iterates over a copy so a task may remove itself or others from inside onTick.
            for (CountdownTask task : new ArrayList<>(tasks)) {
                task.elapsed += periodSeconds;
                long cycles = task.elapsed / periodSeconds;
                // With period 2 and threshold 5, the ticks report elapsed 2, 4, 6 and remaining 3,
                // 1, 0, with reached true only on the third; cycles counts 1, 2, 3.
                task.onTick(task.elapsed >= task.threshold, cycles, task.elapsed,
                        Math.max(0, task.threshold - task.elapsed));
            }
            // Checked again because a task's onTick may have called stop(), and removeCallbacks
            // does not reach the tick that is already running.
            if (running) {
                handler.postDelayed(this, periodSeconds * 1000);
            }
        }
    };

    public CountdownTimer(long periodSeconds) {
        // A period under 1 becomes 1, which keeps the cycles division from dividing by zero.
        this.periodSeconds = Math.max(1, periodSeconds);
    }

    public void addTask(CountdownTask task) {
        task.elapsed = 0;
        tasks.add(task);
    }

    public void add(CountdownTask task) { addTask(task); }

    public void removeTask(CountdownTask task) {
        tasks.remove(task);
    }

    public void remove(CountdownTask task) { removeTask(task); }

    /** Starts ticking after delaySeconds. */
    public void start(long delaySeconds) {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(tick, delaySeconds * 1000);
    }

    public void start() { start(periodSeconds); }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
