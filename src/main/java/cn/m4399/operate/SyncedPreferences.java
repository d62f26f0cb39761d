/*
 * Keeps one preference set in two copies, the app's private SharedPreferences and a PrefsStore2
 * file in a directory on external storage, and reconciles them when constructed. Without
 * preferExternal, the copy with the newer commit stamp under key t overwrites the other; with it,
 * the copy holding the earlier non-zero first stamp under t2 wins. putString and remove stage
 * changes in both editors, which prepareEditors creates lazily. Nothing persists until commit,
 * which also stamps the internal copy and reopens the stores. Reads prefer a non-empty internal
 * value and fall back to the external one.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.Map;

public class SyncedPreferences {
    private static final String KEY_COMMIT_TIME = "t";
    private static final String KEY_FIRST_STAMP_TIME = "t2";
    public SharedPreferences internalPrefs = null;
    public PrefsStore2 externalPrefs = null;
    public SharedPreferences.Editor internalEditor = null;
    public PrefsStore2.Editor externalEditor = null;
    public boolean syncEnabled;
    public String prefName = "";
    public String dirName = "";
    public Context context = null;
    public FileStore externalStore = null;
    public boolean externalAvailable;
    public boolean externalWritable;
    public boolean preferExternal = false;

    public SyncedPreferences(Context context, String pathName, String prefName,
                             boolean syncEnabled, boolean preferExternal) {
        // These start as commit stamps and, under preferExternal, are replaced by first-stamp
        // values. They stay 0 when a store is missing, which the final stamping step treats as
        // unstamped.
        long internalTime = 0, externalTime = 0;
        String strState = null;

        this.syncEnabled = syncEnabled;
        this.preferExternal = preferExternal;
        externalAvailable = externalWritable = false;

        this.prefName = prefName;
        dirName = pathName;
        this.context = context;

        if (context != null) {
            internalPrefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
            internalTime = internalPrefs.getLong(KEY_COMMIT_TIME, 0);
        }

        try {
            strState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Mounted storage is readable and writable, read-only mounted storage is only readable,
        // and any other or unknown state makes external storage unusable.
        if (!StringUtils.isEmpty(strState)) {
            if (strState.equals(Environment.MEDIA_MOUNTED)) {
                externalAvailable = true;
                externalWritable = true;
            } else if (strState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                externalAvailable = true;
                externalWritable = false;
            } else {
                externalAvailable = false;
                externalWritable = false;
            }
        } else {
            externalAvailable = false;
            externalWritable = false;
        }

        // Every branch above sets externalWritable only together with externalAvailable, so this
        // test passes for both mounted and read-only mounted storage.
        if ((externalAvailable || externalWritable) && context != null
                && !StringUtils.isEmpty(pathName)) {
            externalStore = openStore(pathName);
            if (externalStore != null) {
                try {
                    externalPrefs = externalStore.getPrefs(prefName,
                            Context.MODE_PRIVATE);
                    externalTime = externalPrefs.getLong(KEY_COMMIT_TIME, 0);

                    if (!preferExternal) {
                        // the copy written last wins, ties go to the internal one
                        if (internalTime > externalTime) {
                            copyPrefsTo(internalPrefs, externalPrefs);
                            // After the copy, the target store is fetched again so the field
                            // refers to an instance opened after the write.
                            externalPrefs = externalStore.getPrefs(prefName,
                                    Context.MODE_PRIVATE);
                        } else if (internalTime < externalTime) {
                            copyToPrefs(externalPrefs, internalPrefs);
                            internalPrefs = context.getSharedPreferences(
                                    prefName, Context.MODE_PRIVATE);
                        } else if (internalTime == externalTime) {
                            copyPrefsTo(internalPrefs, externalPrefs);
                            externalPrefs = externalStore.getPrefs(prefName,
                                    Context.MODE_PRIVATE);
                        }

                    } else {
                        // the copy stamped first (non-zero) wins
                        internalTime = internalPrefs.getLong(KEY_FIRST_STAMP_TIME, 0);
                        externalTime = externalPrefs.getLong(KEY_FIRST_STAMP_TIME, 0);

                        // Examples: internal 100 and external 200 copy internal outward; internal
                        // 0 and external 50 copy external inward; internal 0 and external 0 fall
                        // through to the equal branch, where the internal copy is pushed out.
                        if (internalTime < externalTime && (internalTime > 0)) {
                            copyPrefsTo(internalPrefs, externalPrefs);
                            externalPrefs = externalStore.getPrefs(prefName,
                                    Context.MODE_PRIVATE);

                        } else if (internalTime > externalTime
                                && (externalTime > 0)) {
                            copyToPrefs(externalPrefs, internalPrefs);
                            internalPrefs = context.getSharedPreferences(
                                    prefName, Context.MODE_PRIVATE);
                        } else if ((internalTime == 0) && (externalTime > 0)) {
                            copyToPrefs(externalPrefs, internalPrefs);
                            internalPrefs = context.getSharedPreferences(
                                    prefName, Context.MODE_PRIVATE);
                        } else if ((externalTime == 0) && (internalTime > 0)) {
                            copyPrefsTo(internalPrefs, externalPrefs);
                            externalPrefs = externalStore.getPrefs(prefName,
                                    Context.MODE_PRIVATE);
                        } else if (internalTime == externalTime) {
                            copyPrefsTo(internalPrefs, externalPrefs);
                            externalPrefs = externalStore.getPrefs(prefName,
                                    Context.MODE_PRIVATE);
                        }

                    }

                } catch (Exception ignored) {
                }
            }

        }

        // Stamps are written only when the two times differ or both are 0, since equal non-zero
        // times mean the copies already agree. Example: commit stamps 500 and 300 still differ
        // here after syncing, so without preferExternal both copies get a new t2 of the current
        // time.
        if ((internalTime == externalTime)
                && (internalTime != 0 || externalTime != 0)) {

        } else {
            long time = System.currentTimeMillis();
            // With preferExternal an existing KEY_FIRST_STAMP_TIME stamp is never overwritten, because
            // it must keep the first stamp time.
            if (!this.preferExternal
                    || (this.preferExternal && internalTime == 0 && externalTime == 0)) {

                if (internalPrefs != null) {
                    SharedPreferences.Editor editor = internalPrefs.edit();
                    editor.putLong(KEY_FIRST_STAMP_TIME, time);
                    editor.commit();
                }

                try {
                    if (externalPrefs != null) {
                        PrefsStore2.Editor editor = externalPrefs.edit();
                        editor.putLong(KEY_FIRST_STAMP_TIME, time);
                        editor.commit();
                    }
                } catch (Exception ignored) {

                }
            }

        }
    }

    /**
     * Also stores the opened store in externalStore as a side effect, so commit can reopen the
     * external prefs later.
     */
    private FileStore openStore(String pathName) {
        File dir = ensureDir(pathName);
        if (dir != null) {
            return externalStore = new FileStore(dir.getAbsolutePath());
        }
        return null;
    }

    /**
     * The path is external storage root, separator, dirName, and missing folders are created
     * before it is returned.
     */
    private File ensureDir(String dirName) {
        File dir = Environment.getExternalStorageDirectory();
        if (dir != null) {
            File finalPath = new File(String.format("%s%s%s", dir
                    .getAbsolutePath(), File.separator, dirName));

            if (!finalPath.exists()) {
                finalPath.mkdirs();
            }
            return finalPath;
        }

        return null;
    }

    /**
     * Commits the internal editor first. For mounted storage it then either creates the external
     * store on first use, copying in the direction preferExternal selects, or commits the pending
     * external editor. The result is false if either commit reports false.
     */
    public boolean commit() {
        boolean result = true;
        long time = System.currentTimeMillis();

        // Only the internal copy gets the KEY_COMMIT_TIME stamp, so on the next start a later
        // internal write beats the mirror.
        if (internalEditor != null) {
            if (!preferExternal && null != internalPrefs) {
                internalEditor.putLong(KEY_COMMIT_TIME, time);
            }

            if (!internalEditor.commit()) {
                result = false;
            }
        }

        // Refetched so reads after the commit go through a freshly obtained instance.
        if (null != internalPrefs && null != context) {
            internalPrefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
        }

        String strState = null;

        try {
            strState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!StringUtils.isEmpty(strState)) {
            if (strState.equals(Environment.MEDIA_MOUNTED)) {
                if (externalPrefs == null) {
                    // This path covers storage that was missing at construction and is mounted
                    // now; afterwards the external copy is brought in line and gets its own
                    // editor.
                    FileStore store = StringUtils.isEmpty(dirName) ? null : openStore(dirName);
                    if (store != null) {
                        externalPrefs = store.getPrefs(prefName,
                                Context.MODE_PRIVATE);

                        if (!preferExternal) {
                            copyPrefsTo(internalPrefs, externalPrefs);
                        } else {
                            copyToPrefs(externalPrefs, internalPrefs);
                        }

                        externalEditor = externalPrefs.edit();
                    }

                } else {
                    if (externalEditor != null) {
                        if (!externalEditor.commit()) {
                            result = false;
                        }
                    }

                }
            }

            // The external prefs are reopened from externalStore whenever storage is mounted, or
            // when it is read-only and a copy was already open.
            if (strState.equals(Environment.MEDIA_MOUNTED)
                    || (strState.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && externalPrefs != null)) {
                try {
                    if (externalStore != null) {
                        externalPrefs = externalStore.getPrefs(prefName,
                                Context.MODE_PRIVATE);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    public void remove(String key) {
        if (!StringUtils.isEmpty(key)) {
            // The commit-stamp key is refused so callers cannot disturb reconciliation; t2 has no
            // such guard.
            if (!key.equals(KEY_COMMIT_TIME)) {
                prepareEditors();
                if (internalEditor != null) {
                    internalEditor.remove(key);
                }
                if (externalEditor != null) {
                    externalEditor.remove(key);
                }
            }
        }
    }

    /**
     * Copies every String, int, long, float and boolean entry onto the external store without
     * clearing it, so keys found only externally survive. Other value types are skipped.
     */
    private void copyPrefsTo(SharedPreferences internalPrefs,
                             PrefsStore2 externalPrefs) {
        if ((null == internalPrefs) || (null == externalPrefs)) {
            return;
        }

        PrefsStore2.Editor editor = externalPrefs.edit();

        if (editor != null) {

            editor.apply();

            Map<String, ?> preferencesMap = internalPrefs.getAll();
            for (Map.Entry<String, ?> entry : preferencesMap.entrySet()) {
                String entryKey = entry.getKey();
                Object value = entry.getValue();

                if (value instanceof String) {
                    editor.putString(entryKey, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(entryKey, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(entryKey, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(entryKey, (Float) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(entryKey, (Boolean) value);
                }

            }

            editor.commit();
        }

    }

    /**
     * Returns false when there is no external store. When contains() on the store reports false,
     * commit() runs, which commits whichever editors exist.
     */
    private boolean isStoreValid() {
        boolean result = false;

        if (null != externalPrefs) {
            result = externalPrefs.contains();
            if (!result) {
                commit();
            }
        }

        return result;
    }

    /**
     * Unlike copyPrefsTo, this clears the internal prefs first, so afterwards they hold only the
     * external copy's supported-type entries.
     */
    private void copyToPrefs(PrefsStore2 externalPrefs,
                             SharedPreferences internalPrefs) {
        if ((null == externalPrefs) || (null == internalPrefs)) {
            return;
        }
        SharedPreferences.Editor editor = internalPrefs.edit();
        if (editor != null) {
            editor.clear();
            Map<String, ?> preferencesMap = externalPrefs.getAll();

            for (Map.Entry<String, ?> entry : preferencesMap.entrySet()) {
                String entryKey = entry.getKey();
                Object value = entry.getValue();

                if (value instanceof String) {
                    editor.putString(entryKey, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(entryKey, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(entryKey, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(entryKey, (Float) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(entryKey, (Boolean) value);
                }

            }

            editor.commit();
        }

    }

    private void prepareEditors() {
        if (internalEditor == null) {
            if (internalPrefs != null) {
                internalEditor = internalPrefs.edit();
            }
        }

        // The external editor is created only when the constructor found writable storage, so on
        // read-only media writes reach the internal copy alone.
        if (externalWritable) {
            if (externalEditor == null) {
                if (externalPrefs != null) {
                    externalEditor = externalPrefs.edit();
                }
            }
        }

        isStoreValid();
    }

    public String getString(String key) {
        isStoreValid();

        String result = "";

        if (internalPrefs != null) {
            result = internalPrefs.getString(key, "");
            // An empty internal value counts as missing, so a stored empty string falls through to
            // the external copy's value.
            if (!StringUtils.isEmpty(result)) {
                return result;
            }
        }

        if (externalPrefs != null) {
            return externalPrefs.getString(key, "");
        }

        return "";
    }

    /**
     * The value is only staged in the editors and is not persisted until commit() runs.
     */
    public void putString(String key, String value) {
        if (!StringUtils.isEmpty(key)) {
            if (!key.equals(KEY_COMMIT_TIME)) {
                prepareEditors();
                if (internalEditor != null) {
                    internalEditor.putString(key, value);
                }
                if (externalEditor != null) {
                    externalEditor.putString(key, value);
                }
            }
        }
    }

}
