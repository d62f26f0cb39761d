/*
 * Defines a key-value preference store with typed reads and an Editor whose put and remove calls
 * chain by returning the Editor. commit reports success as a boolean, while apply returns the
 * Editor. ChangeListener receives the store and the changed key.
 */
package cn.m4399.operate;

import java.util.Map;

public interface PrefsStore2 {

    String getString(String key, String defValue);

    Editor edit();

    long getLong(String key, long defValue);

    boolean contains();

    Map<String, ?> getAll();

    public interface ChangeListener {
        void onChanged(PrefsStore2 store, String key);
    }

    public interface Editor {

        Editor remove(String key);

        Editor putFloat(String key, float value);

        Editor putInt(String key, int value);

        Editor putLong(String key, long value);

        Editor putString(String key, String value);

        Editor putBoolean(String key, boolean value);

        boolean commit();

        Editor apply();
    }
}
