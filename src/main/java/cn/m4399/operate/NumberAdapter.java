/*
 * Parses any JSON value through its string form into a BigDecimal, then narrows it to the
 * requested boxed or primitive numeric type.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;
import java.math.BigDecimal;

/** JSON number (or numeric text) to the number type asked for; null when it is no number. */
public final class NumberAdapter implements JsonConverter2 {
    @Override
    public final Object deserialize(Object json, Type type) {
        BigDecimal number;
        try {
            // Null, booleans and non-numeric text all fail here; "true" and "null" both give null.
            number = new BigDecimal(String.valueOf(json));
        } catch (NumberFormatException e) {
            return null;
        }
        Class<?> clazz = TypeUtils.getRawClass(type);
        // Narrowing truncates and wraps like Java's own conversions: 3.9 gives 3 as an int, and
        // 300 gives 44 as a byte.
        if (clazz == Integer.class || clazz == int.class) return number.intValue();
        if (clazz == Long.class || clazz == long.class) return number.longValue();
        if (clazz == Double.class || clazz == double.class) return number.doubleValue();
        if (clazz == Float.class || clazz == float.class) return number.floatValue();
        if (clazz == Short.class || clazz == short.class) return number.shortValue();
        if (clazz == Byte.class || clazz == byte.class) return number.byteValue();
        // Any other Number target, such as Number itself, gets the BigDecimal.
        return number;
    }

    @Override
    public final boolean canHandle(Class<?> clazz) {
        return Number.class.isAssignableFrom(clazz) || (clazz.isPrimitive() && clazz != boolean.class
                && clazz != char.class && clazz != void.class);
    }
}
