/*
 * Reduces reflection Types to their raw classes and tells whether a class is a primitive, String,
 * a primitive wrapper or Void.
 */
package cn.m4399.operate;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Type helper.
 */
public final class TypeUtils {
    /**
     * Unwraps parameterized types until a Class remains, so List<Map<String, Integer>> gives
     * List.class; any other Type, such as a type variable, wildcard or generic array, throws
     * IllegalArgumentException.
     */
    public static Class<?> getRawClass(Type type) {
        while (!(type instanceof Class)) {
            if (type instanceof ParameterizedType) {
                type = ((ParameterizedType) type).getRawType();
            } else {
                throw new IllegalArgumentException("TODO");
            }
        }
        return (Class<?>) type;
    }

    /**
     * True for classes where isPrimitive holds, which includes void.class, and for String, the
     * eight wrappers and Void; anything else, such as arrays or BigDecimal, gives false.
     */
    public static boolean isPrimitiveLike(Class<?> rawType) {
        if (rawType.isPrimitive()) {
            return true;
        }

        if (rawType.equals(String.class)) {
            return true;
        }
        if (rawType.equals(Integer.class)) {
            return true;
        }
        if (rawType.equals(Long.class)) {
            return true;
        }
        if (rawType.equals(Double.class)) {
            return true;
        }

        if (rawType.equals(Float.class)) {
            return true;
        }
        if (rawType.equals(Boolean.class)) {
            return true;
        }
        if (rawType.equals(Short.class)) {
            return true;
        }
        if (rawType.equals(Character.class)) {
            return true;
        }

        if (rawType.equals(Byte.class)) {
            return true;
        }
        if (rawType.equals(Void.class)) {
            return true;
        }
        return false;
    }

}
