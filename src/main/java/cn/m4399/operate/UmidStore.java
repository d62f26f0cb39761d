/*
 * Keeps an identifier in memory and in shared preferences. resolveUmid keeps a saved value unless
 * it is empty or equal to the fixed zero string, and otherwise fetches one from UmidSource.
 * saveUmid persists and caches only non-empty values.
 */
package cn.m4399.operate;

import android.content.Context;

public class UmidStore {
    /**
     * Volatile so readers on other threads see the value saveUmid writes.
     */
    public static volatile String umid = "";
    public static volatile boolean umidLoaded;

    public static final String PREF_NAME = "xxxwww_v2";
    public static final String UMID_KEY = "umidtk";

    public static synchronized String getUmid(Context context) {
        return umid;
    }

    public static String getUmidByIndex(Context context, int index) {
        return "";
    }

    public static String resolveUmid(Context context, String saved) {
        if (!MapUtils.isEmpty(saved) && !MapUtils.isEqual(saved, "000000000000000000000000"))
            return saved;

        String umid = UmidSource.fetch(context);
        // A fetched value containing '?' is treated as invalid and replaced with "".
        if (umid != null && umid.contains("?"))
            umid = "";
        // Normalizes null and empty to "", so resolveUmid never returns null.
        if (MapUtils.isEmpty(umid))
            umid = "";

        return umid;
    }

    /**
     * An empty value leaves both the stored preference and the cached field unchanged.
     */
    public synchronized static void saveUmid(Context context, String umid) {
        if (MapUtils.isNotEmpty(umid)) {
            PrefStore.putString(context, PREF_NAME, UMID_KEY, umid);
            UmidStore.umid = umid;
        }
    }
}
