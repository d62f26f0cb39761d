/*
 * deserialize receives the full generic Type while canHandle sees only the raw class, so
 * parameterized targets are matched by their raw class.
 */
package cn.m4399.operate;

import java.lang.reflect.Type;

/**
 * Turns a parsed JSON value (JSONObject, JSONArray, String, Number, Boolean) into an object of
 * the given type; JsonConverter asks each in turn that can handle the type.
 */
public interface JsonConverter2 {
    Object deserialize(Object json, Type type);

    boolean canHandle(Class<?> clazz);
}
