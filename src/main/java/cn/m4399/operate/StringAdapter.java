/*
 * Converter for String targets: a JSON null (Java null or JSONObject.NULL) becomes null, and any
 * other value becomes its toString text, so numbers and booleans come back as text.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;

/** JSON value to String: its text. */
public final class StringAdapter implements JsonConverter2 {
    @Override
    public final Object deserialize(Object json, Type type) {
        return json == null || json == org.json.JSONObject.NULL ? null : json.toString();
    }

    @Override
    public final boolean canHandle(Class<?> clazz) {
        return String.class.equals(clazz);
    }
}
