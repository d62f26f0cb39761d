/*
 * Base for request bodies; create is the shared helper that starts a JSON object with just the
 * type and method keys.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request body named by its type and method, e.g. {"type": "cashier", "method": "main"};
 * subclasses build their own.
 */
public abstract class JsonRequest {

    public abstract JSONObject buildCashierMain() throws JSONException;

    public static JSONObject create(String type, String method) throws JSONException {
        // put returns the same object, so the chain yields one object holding both keys.
        return new JSONObject().put("type", type).put("method", method);
    }
}
