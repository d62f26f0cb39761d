/*
 * Reads a JSONObject into a HashMap and converts each value through JsonConverter unless no value
 * type is known.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** JSON object to a Map of its keys, each value converted to the map's value type. */
public final class MapAdapter implements JsonConverter2 {
    @Override
    public final Object deserialize(Object json, Type type) {
        if (!(json instanceof JSONObject)) {
            // Anything that is not a JSON object, null included, gives null.
            return null;
        }
        JSONObject object = (JSONObject) json;
        Type valueType = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // With Object as the value type, raw values such as JSONObject or JSONArray are stored
            // unchanged.
            map.put(key, valueType == Object.class ? object.opt(key) : JsonConverter.convert(object.opt(key), valueType));
        }
        return map;
    }

    @Override
    public final boolean canHandle(Class<?> clazz) {
        return Map.class.isAssignableFrom(clazz);
    }
}
