/*
 * Plain holder for one script command; Status.OK, zero, is the only status code defined here.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A command from the page's script: its id, its action and the action's parameters.
 */
public final class JsCommand {
    public String id;
    public String action;
    public JSONObject params;

    public static final class Status {
        public static final int OK = 0;
    }
}
