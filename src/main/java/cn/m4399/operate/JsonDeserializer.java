/*
 * Contract for writers that turn one Java object into plain JSON values, chosen by canHandle on
 * the object's class.
 */
package cn.m4399.operate;

/**
 * The other direction of JsonConverter2: turns a Java object into plain JSON values (maps, lists,
 * strings, numbers, booleans); JsonValueEncoder asks each in turn that can handle the class.
 */
public interface JsonDeserializer {
    Object serialize(Object javaObject);

    boolean canHandle(Class<?> clazz);
}
