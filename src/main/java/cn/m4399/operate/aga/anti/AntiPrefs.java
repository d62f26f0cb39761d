/*
 * Static helpers over a private SharedPreferences file that stores int counts under string keys.
 * When there is no app context, reads return 0 and writes do nothing. Writes use apply, which
 * stores to disk asynchronously.
 */
package cn.m4399.operate.aga.anti;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.SdkContext;

public final class AntiPrefs {
    public static int getInt(String key) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return 0;
        return prefs.getInt(key, 0);
    }

    public static SharedPreferences getPrefs() {
        Context context = SdkContext.getAppContext();
        if (context == null) return null;
        return context.getSharedPreferences("sdk_anti_module", Context.MODE_PRIVATE);
    }

    /**
     * Adds to the stored value, and a missing key counts as 0, so 60 stored plus 30 gives 90.
     */
    public static void increaseCount(String key, int duration) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return;
        int count = prefs.getInt(key, 0) + duration;
        prefs.edit().putInt(key, count).apply();
    }

    public static void setInt(String key, int value) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return;
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Removes every key in the file, not just one uid's count.
     */
    public static void clear() {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) return;
        prefs.edit().clear().apply();
    }
}
