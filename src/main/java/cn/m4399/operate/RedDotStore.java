/*
 * Persists the floating button's badge and tip state in its own private preferences file, one key
 * per fact. Every write uses apply, so later reads in the same process see the new value at once.
 * The red dot comes from comparing the last message id seen against the last one marked read, or
 * from no visit ever having been recorded.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What the user-center button remembers between sessions: the latest message and whether it was
 * read, the notice already shown, when the user center was last visited, the one-time close tip,
 * the daily clock tip and the touch lock.
 */
public class RedDotStore {
    private static final String FILE = "m4399_ope_fab_state";
    private static final String KEY_LAST_MESSAGE = "last_message_id";
    private static final String KEY_READ_MESSAGE = "read_message_id";
    private static final String KEY_NOTICE = "notice_time";
    private static final String KEY_VISITED = "visited_at";
    private static final String KEY_CLOSE_PROMPTED = "close_prompted";
    private static final String KEY_CLOCK_DAY = "clock_day";
    private static final String KEY_TOUCH_LOCKED = "touch_locked";

    private final SharedPreferences prefs;

    public RedDotStore() {
        prefs = SdkContext.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Records id as the latest message and tells whether it has been read. */
    public boolean isMessageRead(String id) {
        // Side effect first: the id becomes the last message, which hasUnreadMessage then compares
        // against the read id.
        prefs.edit().putString(KEY_LAST_MESSAGE, id).apply();
        return TextUtils.equals(id, prefs.getString(KEY_READ_MESSAGE, null));
    }

    public boolean isRead(String id) {
        return isMessageRead(id);
    }

    public void markMessageRead(String id) {
        prefs.edit().putString(KEY_READ_MESSAGE, id).apply();
    }

    public boolean hasUnreadMessage() {
        String last = prefs.getString(KEY_LAST_MESSAGE, "");
        // No message ever recorded means no dot; for last "12" and read "11" this answers true
        // until markMessageRead("12").
        return !TextUtils.isEmpty(last) && !TextUtils.equals(last, prefs.getString(KEY_READ_MESSAGE, null));
    }

    /** An unread message, or a user center never visited yet. */
    public boolean hasRedDot() {
        // A visit time of 0 means markVisited has never run, so a fresh install shows the dot.
        return hasUnreadMessage() || prefs.getLong(KEY_VISITED, 0) == 0;
    }

    public void markVisited() {
        prefs.edit().putLong(KEY_VISITED, System.currentTimeMillis()).apply();
    }

    /** A notice is shown once: the first check of its time answers unread and records it. */
    public boolean isNoticeRead(String time) {
        // Only the latest notice time is kept: checks of "A", "A", "B", "A" answer false, true,
        // false, false.
        if (TextUtils.equals(time, prefs.getString(KEY_NOTICE, null))) {
            return true;
        }
        prefs.edit().putString(KEY_NOTICE, time).apply();
        return false;
    }

    /** True only the first time: how to close the button is told once. */
    public boolean shouldPromptClose() {
        if (prefs.getBoolean(KEY_CLOSE_PROMPTED, false)) {
            return false;
        }
        prefs.edit().putBoolean(KEY_CLOSE_PROMPTED, true).apply();
        return true;
    }

    /** True once a day; mark records today so the next call the same day answers false. */
    public boolean shouldPromptClock(boolean mark) {
        // Day string in the device's default time zone; Locale.US keeps the digits ASCII, so
        // stored and new values compare equal.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(prefs.getString(KEY_CLOCK_DAY, null))) {
            return false;
        }
        // With mark false a caller can ask without using up today's prompt.
        if (mark) {
            prefs.edit().putString(KEY_CLOCK_DAY, today).apply();
        }
        return true;
    }

    public boolean isTouchLocked() {
        return prefs.getBoolean(KEY_TOUCH_LOCKED, false);
    }

    public void setTouchLocked(boolean locked) {
        prefs.edit().putBoolean(KEY_TOUCH_LOCKED, locked).apply();
    }
}
