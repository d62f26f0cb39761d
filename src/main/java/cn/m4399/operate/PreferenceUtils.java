package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

public final class PreferenceUtils {
    /**
     * name is the preferences file and key the key inside it; defValue is returned when the key is
     * absent.
     */
    public static String getString(Context context, String name, String key, String defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * Writes every entry of values into the preferences file named by key and commits
     * synchronously, in one batch.
     */
    public static void putStrings(Context context, String key, Map<String, String> values) {
        SharedPreferences p = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        if (editor != null) {
            Iterator iter = values.keySet().iterator();
            while (iter.hasNext()) {
                String k = (String) iter.next();
                editor.putString(k, values.get(k));
            }
            editor.commit();
        }
    }
}
