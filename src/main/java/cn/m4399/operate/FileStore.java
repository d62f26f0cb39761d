/*
 * Keeps named preference sets as serialized HashMap files in one directory. getPrefs builds a
 * FilePrefs that loads its file once, through a stream that refuses any class outside
 * STORED_TYPES, and then answers reads from that in-memory map. Writes go through a FileEditor
 * that buffers puts and removals until commit merges them into the map under the FilePrefs lock
 * and rewrites the whole file. Two instances opened for one name do not see each other's changes,
 * and the last commit decides the file's contents.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Preferences kept as files in one directory (SyncedPreferences' mirror on external storage):
 * each preferences name is a file holding its typed values.
 */
public final class FileStore {
    /** The only classes a file may hold: the map and the typed values the editor writes. */
    static final Set<String> STORED_TYPES = new HashSet<>(Arrays.asList(HashMap.class.getName(),
            String.class.getName(), Number.class.getName(), Long.class.getName(),
            Integer.class.getName(), Float.class.getName(), Boolean.class.getName()));

    /**
     * Directory under which each preferences name becomes a file; nothing here creates it.
     */
    public final String dir;

    public FileStore(String dir) {
        this.dir = dir;
    }

    /** The mode is SharedPreferences'; here the directory decides who can read the file. */
    public PrefsStore2 getPrefs(String name, int mode) {
        // Each call reads the file anew, so two results for the same name hold separate maps.
        return new FilePrefs(new File(dir, name));
    }

    static final class FilePrefs implements PrefsStore2 {
        final File file;
        final Map<String, Object> values = new HashMap<>();

        @SuppressWarnings("unchecked")
        FilePrefs(File file) {
            this.file = file;
            if (file.exists()) {
                // The anonymous subclass checks every class descriptor before it is loaded; boxed
                // numbers also bring their superclass Number descriptor, which is why Number is on
                // the list.
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        if (!STORED_TYPES.contains(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "not a stored type");
                        }
                        return super.resolveClass(desc);
                    }
                }) {
                    values.putAll((Map<String, Object>) in.readObject());
                } catch (Exception e) {
                    // Any failure, such as a refused class or a damaged stream, leaves the store
                    // empty instead of failing construction.
                    values.clear();
                }
            }
        }

        @Override
        public String getString(String key, String defValue) {
            Object value = values.get(key);
            return value instanceof String ? (String) value : defValue;
        }

        @Override
        public long getLong(String key, long defValue) {
            Object value = values.get(key);
            // Only a stored Long matches, so a value written by putInt, an Integer, makes getLong
            // return defValue.
            return value instanceof Long ? (Long) value : defValue;
        }

        /** Whether the file is still there. */
        @Override
        public boolean contains() {
            return file.exists();
        }

        @Override
        public Map<String, ?> getAll() {
            // A copy, so callers cannot change the cached values through it.
            return new HashMap<>(values);
        }

        @Override
        public Editor edit() {
            return new FileEditor();
        }

        final class FileEditor implements Editor {
            final Map<String, Object> changes = new HashMap<>();
            final Set<String> removals = new HashSet<>();

            /**
             * The last call for a key wins: put cancels an earlier remove of that key, and remove
             * drops an earlier put, keeping changes and removals disjoint.
             */
            Editor put(String key, Object value) {
                removals.remove(key);
                changes.put(key, value);
                return this;
            }

            @Override
            public Editor remove(String key) {
                changes.remove(key);
                removals.add(key);
                return this;
            }

            @Override
            public Editor putFloat(String key, float value) { return put(key, value); }

            @Override
            public Editor putInt(String key, int value) { return put(key, value); }

            @Override
            public Editor putLong(String key, long value) { return put(key, value); }

            @Override
            public Editor putString(String key, String value) { return put(key, value); }

            @Override
            public Editor putBoolean(String key, boolean value) { return put(key, value); }

            @Override
            public boolean commit() {
                // Locks the owning FilePrefs so commits from its editors never interleave their
                // merges and file writes.
                synchronized (FilePrefs.this) {
                    values.keySet().removeAll(removals);
                    values.putAll(changes);
                    // The buffers are emptied before writing, so the editor can be reused; if the
                    // write fails, the in-memory values keep the changes while commit returns
                    // false.
                    removals.clear();
                    changes.clear();
                    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                        // Writes a HashMap copy so the stream's top object is a HashMap, which the
                        // reading side accepts.
                        out.writeObject(new HashMap<>(values));
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
            }

            @Override
            public Editor apply() {
                // Writes synchronously, just as commit does, and discards its result.
                commit();
                return this;
            }
        }
    }
}
