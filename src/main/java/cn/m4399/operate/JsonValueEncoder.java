/*
 * Recursively turns any Java value into JSON-ready values, walking collections and maps itself and
 * handing every other object to the serializers array.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Encodes a Java value as plain JSON values: null and primitive-like values stay as they are,
 * collections become lists, maps become maps with string keys, and the rest goes to the first
 * serializer that handles its class (dates, arrays, then any object by its fields).
 */
public final class JsonValueEncoder {
    /**
     * Order matters: the first serializer whose canHandle accepts the class wins, so the specific
     * ones must stay ahead of the general one.
     */
    public static final JsonDeserializer[] serializers = {
            new DateJsonConverter(), new ArrayConverter(), new ReflectiveJsonAdapter()};

    public static Object encode(Object value) {
        if (value == null || TypeUtils.isPrimitiveLike(value.getClass())) {
            return value;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(encode(item));
            }
            return list;
        }
        if (value instanceof Map) {
            // Keys become strings through String.valueOf, so a null key turns into "null", and two
            // keys with the same string form collapse, with the later one in iteration winning.
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), encode(entry.getValue()));
            }
            return map;
        }
        for (JsonDeserializer serializer : serializers) {
            if (serializer.canHandle(value.getClass())) {
                return serializer.serialize(value);
            }
        }
        // Reached only when no serializer accepts the class, and the value is then dropped as
        // null.
        return null;
    }
}
