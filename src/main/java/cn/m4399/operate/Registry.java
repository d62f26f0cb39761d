/*
 * Wraps a LinkedHashMap so entries keep the order in which they were first put; putting an
 * existing key replaces its value but keeps its place.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ordered key-value table whose put chains (new Registry<K, V>().put(a, b).put(c, d)).
 */
public class Registry<K, V> {
    private final LinkedHashMap<K, V> entries = new LinkedHashMap<>();

    public Registry<K, V> put(K key, V value) {
        entries.put(key, value);
        return this;
    }

    public V get(K key) {
        return entries.get(key);
    }

    public V get(K key, V fallback) {
        V value = entries.get(key);
        // A key mapped to null gets the fallback, just like a missing key.
        return value == null ? fallback : value;
    }

    /** The entries as a map (the live one). */
    public Map<K, V> toMap() {
        // Changes made through the returned map show in this registry.
        return entries;
    }

    /** Each entry formatted with format[0] (key, value), joined with format[1]. */
    public String join(String[] format) {
        List<String> parts = new ArrayList<>();
        for (Map.Entry<K, V> e : entries.entrySet()) {
            // The key, then the value, fill format[0]. With entries a=1 and b=2 and format
            // {"%s=%s", "&"}, the result is "a=1&b=2"; no entries give "".
            parts.add(String.format(format[0], e.getKey(), e.getValue()));
        }
        return android.text.TextUtils.join(format[1], parts);
    }
}
