/*
 * A Runnable that empties a TaskQueue's task list: it repeatedly removes the first entry and runs
 * it, skipping nulls, until the list is empty. An exception from a task ends the loop, and
 * TaskQueue.drainFinished is called on every exit.
 */
package cn.m4399.operate;

import android.os.Process;

/**
 * This Runnable will clear the queue of message.
 */
public final class QueueDrainer implements Runnable {

    public final TaskQueue owner;

    public QueueDrainer(TaskQueue taskQueue) {
        this.owner = taskQueue;
    }

    @Override
    public final void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            // 一直进行消息发送，直到所有的消息都发送出去
            while (!TaskQueue.getTasks(owner).isEmpty()) {
                // 从队列中取第一项
                Runnable runnable = TaskQueue.getTasks(owner).get(0);
                // 从消息列表中移除该消息
                TaskQueue.getTasks(owner).remove(0);
                // 进行消息循环分发
                if (runnable != null) {
                    runnable.run();
                }
            }
        } catch (Exception e) {
        } finally {
            // 停止消息分发
            TaskQueue.drainFinished(owner);
        }
    }
}
