/*
 * A typed wrapper over one private SharedPreferences file. getInstance makes a new wrapper on each
 * call, but every wrapper opens the same named file, so each sees the others' writes.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences (file jy_sdk_sp).
 */
public class SPUtils {
    private final SharedPreferences preferences;

    private SPUtils(Context context) {
        // The application context keeps the wrapper from holding on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences("jy_sdk_sp", Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, and the new value can be read from memory at
        // once.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
