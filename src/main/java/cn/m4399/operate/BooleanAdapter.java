/*
 * Converts a JSON value into a boolean for the JSON conversion layer, for both Boolean and boolean
 * targets.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;

/** JSON value to boolean: a Boolean as it is, text as "true" (any case) or not. */
public final class BooleanAdapter implements JsonConverter2 {
    @Override
    public final Object deserialize(Object json, Type type) {
        // Any other value goes through its text, so null, 1 and "yes" all give false.
        return json instanceof Boolean ? json : Boolean.valueOf(String.valueOf(json));
    }

    @Override
    public final boolean canHandle(Class<?> clazz) {
        return Boolean.class.equals(clazz) || boolean.class.equals(clazz);
    }
}
