/*
 * Converts parsed JSON values into Java types by trying an ordered chain of adapters. parseJson
 * looks at the outer brackets of the trimmed text to build a JSONArray or JSONObject, and
 * otherwise passes the trimmed string itself to convert.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class JsonConverter {
    /**
     * Order matters: the first adapter that accepts the raw class and returns non-null wins, and
     * the reflective adapter sits last as a catch-all; the list is public and mutable.
     */
    public static List<JsonConverter2> adapters;

    static {
        adapters = new ArrayList<>();
        adapters.add(new StringAdapter());
        adapters.add(new NumberAdapter());
        adapters.add(new BooleanAdapter());
        adapters.add(new DateJsonConverter());
        adapters.add(new SetTypeHandler());
        adapters.add(new MapAdapter());
        adapters.add(new ArrayConverter());
        adapters.add(new ReflectiveJsonAdapter());
    }

    /**
     * Json object converter.
     */
    @SuppressWarnings("unchecked")
    public static final <T> T convert(Object object, Type type) {
        for (JsonConverter2 adapter : adapters) {
            if (adapter.canHandle(TypeUtils.getRawClass(type))) {
                T result = (T) adapter.deserialize(object, type);
                // A null from an accepting adapter falls through to the next one; if every adapter
                // gives null, convert returns null.
                if (result != null)
                    return result;
            }
        }
        return null;
    }

    /**
     * Parse and convert a json string as a special type.
     */
    public static final Object parseJson(String json, Type type) throws org.json.JSONException {
        if (json == null || json.length() == 0) {
            return null;
        }
        json = json.trim();
        Object result;
        // For example, "  [1,2] " becomes a JSONArray and "42" goes to convert as a string; "{x"
        // lacks a closing brace and so stays a string, while "{bad}" is parsed and throws
        // JSONException.
        if (json.startsWith("[") && json.endsWith("]"))
            result = new org.json.JSONArray(json);
        else if (json.startsWith("{") && json.endsWith("}"))
            result = new org.json.JSONObject(json);
        else
            return convert(json, type);
        return convert(result, type);
    }
}
