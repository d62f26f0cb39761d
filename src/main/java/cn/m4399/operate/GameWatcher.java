/*
 * Caches a foreground check and refreshes it only once the interval has passed since the last
 * check, so most calls cost one clock read.
 */
package cn.m4399.operate;

/**
 * Watches whether the game is in the foreground, looking again at most every interval seconds
 * (gamewatcher_time_interval in the game config).
 */
public class GameWatcher {
    private final long intervalMillis;
    private long checkedAt;
    /**
     * checkedAt starts at zero, so the first call finds the interval long passed and checks.
     */
    private boolean ready = true;

    public GameWatcher(int intervalSeconds) {
        // Widened to long before multiplying so large second counts do not overflow int.
        this.intervalMillis = intervalSeconds * 1000L;
    }

    public boolean isReady() {
        long now = System.currentTimeMillis();
        if (now - checkedAt >= intervalMillis) {
            checkedAt = now;
            ready = FileUtils.isAppForeground();
        }
        return ready;
    }
}
