/*
 * Merges two JSON objects key by key into a new object and leaves both inputs unchanged.
 */
package cn.m4399.operate;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMerger {

    /**
     * Copies o1 and then o2, so o2 wins on shared keys: {a:1,b:2} and {b:3} give {a:1,b:3}. A null
     * input is skipped, so two nulls give an empty object. If a put throws, the keys copied so far
     * are returned.
     */
    public static JSONObject merge(JSONObject o1, JSONObject o2) {
        JSONObject mergedJson = new JSONObject();
        try {
            JSONObject[] array = new JSONObject[]{o1, o2};
            for (JSONObject object : array) {
                if (object != null) {
                    Iterator<String> keysItr = object.keys();
                    while (keysItr.hasNext()) {
                        String key = keysItr.next();
                        mergedJson.put(key, object.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            // ignore
        }
        return mergedJson;
    }
}
