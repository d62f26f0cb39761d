/*
 * Flattens the top level of a JSON object into a String map, so an answer can be read layer by
 * layer.
 */
package com.synono.sdk.openapi.base.open.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {

    /**
     * The top-level members of a JSON object as strings; nested objects and arrays stay JSON text
     * (so they can be read again with this method). Text that is not a JSON object gives an empty map.
     */
    public static Map<String, String> getKeyMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                // A JSON null becomes a Java null, not the text "null"; numbers become text, so
                // {"code":0,"data":{"a":1}} gives code "0" and data {"a":1}.
                map.put(key, value == JSONObject.NULL ? null : value.toString());
            }
        } catch (Exception e) {
            // The failure is logged, not thrown; callers see an empty map.
            LogUtils.e("json parse failed: " + e.getMessage());
        }
        return map;
    }
}
