/*
 * Wraps one cleaner in a Runnable so it can run on a background thread.
 */
package cn.m4399.operate;

import org.json.JSONException;

/**
 * LogFileCleaner's trim, run on its own thread.
 */
public final class LogCleanTask implements Runnable {
    public final LogFileCleaner cleaner;

    public LogCleanTask(LogFileCleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public void run() {
        try {
            LogFileCleaner.cleanLogs(cleaner);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
