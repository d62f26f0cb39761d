/*
 * Shared holder of pending Runnables and a draining flag; the list is a synchronized wrapper, and
 * drainFinished only resets the flag to false, leaving the list untouched.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tasks waiting to run in order; a QueueDrainer runs them and says when it is done.
 */
public final class TaskQueue {
    public final List<Runnable> tasks = Collections.synchronizedList(new ArrayList<Runnable>());
    public boolean draining;

    public static List<Runnable> getTasks(TaskQueue queue) {
        return queue.tasks;
    }

    public static void drainFinished(TaskQueue queue) {
        queue.draining = false;
    }
}
