/*
 * Keeps a per-process tally of taps for each action code in a synchronized static table, and logs
 * each new total.
 */
package cn.m4399.operate;

import android.util.SparseIntArray;

/**
 * Counts the player's taps on the SDK's entries (quit-dialog items and the like) by action code.
 */
public final class ActionStats {
    private static final SparseIntArray COUNTS = new SparseIntArray();

    private ActionStats() {
    }

    public static synchronized void record(int action) {
        // A code never seen before reads as 0, so the first record stores 1.
        COUNTS.put(action, COUNTS.get(action) + 1);
        Logger.printDebug("action %d (%d times)", action, COUNTS.get(action));
    }

    public static synchronized int count(int action) {
        return COUNTS.get(action);
    }
}
