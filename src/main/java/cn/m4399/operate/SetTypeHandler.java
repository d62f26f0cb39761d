/*
 * Converts a JSON array into a HashSet for any target type that is a Set, converting each element
 * through JsonConverter.convert with the set's declared element type.
 */
package cn.m4399.operate;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public final class SetTypeHandler implements JsonConverter2 {
    public SetTypeHandler() {
    }

    @Override
    public final Object deserialize(Object value, Type type) {
        // Only a value whose class is exactly JSONArray is converted; any other value gives null.
        if (!value.getClass().equals(org.json.JSONArray.class)) {
            return null;
        } else {
            org.json.JSONArray array = (org.json.JSONArray) value;
            Set result = new HashSet();
            // For Set<Integer> the element type is Integer, and a raw Set falls back to Object.
            // Because the result is a HashSet, equal elements collapse into one and order is lost.
            Type elementType = type instanceof ParameterizedType ? ((ParameterizedType) type)
                    .getActualTypeArguments()[0] : Object.class;

            for (int i = 0; i < array.length(); ++i) {
                result.add(JsonConverter.convert(array.opt(i), elementType));
            }

            return result;
        }
    }

    @Override
    public final boolean canHandle(Class<?> clazz) {
        return Set.class.isAssignableFrom(clazz);
    }
}
