/*
 * Thin typed wrappers over one private SharedPreferences file, plus the Base64 text codec that
 * PropertiesFile uses for its entries; every access goes through prefs(), so SdkContext's
 * application context must be set before the first call.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The SDK's own preferences (flags, counters, last channel) in one preferences file.
 *
 * encode/decode are the encoding of PropertiesFile's stored keys and values: UTF-8 text as
 * Base64 on one line, which a properties file holds as it is; decode(encode(s)) equals s.
 */
public final class PrefsStore {
    public static final String PREFS = "m4399_operate_prefs";

    private PrefsStore() {
    }

    private static SharedPreferences prefs() {
        // Fetched anew on each call; the platform returns the same instance for a given file name,
        // so reads see earlier writes.
        return SdkContext.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String fallback) {
        return prefs().getString(key, fallback);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes the file in the background, so a get right after
        // sees the value even before it is on disk.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int fallback) {
        return prefs().getInt(key, fallback);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean fallback) {
        return prefs().getBoolean(key, fallback);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String get(String key, String fallback) { return getString(key, fallback); }
    public static void put(String key, String value) { putString(key, value); }

    public static String encode(String text) {
        // NO_WRAP keeps the output on one line; for example "ab" becomes "YWI=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
