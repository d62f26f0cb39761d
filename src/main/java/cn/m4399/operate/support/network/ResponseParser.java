/*
 * Implementations judge success from the HTTP status code and the body JSON, and fill the model
 * only once the answer counts as success.
 */
package cn.m4399.operate.support.network;

import org.json.JSONObject;

/**
 * What Response.parseResult needs from a response model: whether the answer (HTTP status code,
 * body JSON) counts as success, then filling the model from the body's "result" object.
 */
public interface ResponseParser {
    boolean isSuccess(int code, JSONObject json);

    void parse(JSONObject json);
}
