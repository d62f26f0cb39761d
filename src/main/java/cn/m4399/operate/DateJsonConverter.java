package cn.m4399.operate;

import java.lang.reflect.Type;
import java.util.Date;

/** Converts Java Date instances to and from their time in milliseconds. */
public final class DateJsonConverter implements JsonConverter2, JsonDeserializer {
    @Override
    public final Object serialize(Object javaObject) {
        return ((Date) javaObject).getTime();
    }

    @Override
    public final Object deserialize(Object json, Type type) {
        return new Date((Long) json);
    }

    @Override
    public final boolean canHandle(Class<?> clazz) {
        return Date.class.isAssignableFrom(clazz);
    }
}
