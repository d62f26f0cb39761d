/*
 * Converts between Java arrays and JSON arrays. serialize walks any array reflectively and encodes
 * each element through JsonValueEncoder into a List. deserialize builds a typed array from an
 * org.json.JSONArray, converting every element to the array's component type through
 * JsonConverter. canHandle accepts every array class, whatever its component type.
 */
package cn.m4399.operate;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ArrayConverter implements JsonConverter2, JsonDeserializer {
    @Override
    public final Object serialize(Object o) {
        int length = Array.getLength(o);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            list.add(JsonValueEncoder.encode(Array.get(o, i)));
        }
        return list;
    }

    @Override
    public final Object deserialize(Object array, Type type) {
        Object newArray = null;

        // The class must match exactly, so any other input, including a JSONArray subclass,
        // returns null instead of throwing.
        if (array.getClass().equals(org.json.JSONArray.class)) {
            org.json.JSONArray jsonArray = (org.json.JSONArray) array;
            // Only a plain Class has a component type, so a generic array type such as T[] is
            // rejected before the cast below.
            if (type instanceof GenericArrayType) {
                throw new IllegalArgumentException("Does not support generic array!");
            }
            Class<?> aClass = ((Class<?>) type).getComponentType();
            int length = jsonArray.length();
            newArray = Array.newInstance(aClass, length);
            for (int j = 0; j < length; j++) {
                Object element = jsonArray.opt(j);
                Object converted = JsonConverter.convert(element, aClass);
                // For primitive component types Array.set unboxes the value, and it throws
                // IllegalArgumentException when the converted value does not fit the type.
                Array.set(newArray, j, converted);
            }
        }
        return newArray;
    }

    @Override
    public final boolean canHandle(Class<?> clazz) {
        return clazz.isArray();
    }
}
