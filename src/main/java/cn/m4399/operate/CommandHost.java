/*
 * Base for the script bridge: holds a context and sends a result code back for a command id, which
 * may throw JSONException.
 */
package cn.m4399.operate;

import android.content.Context;

import org.json.JSONException;

/**
 * The page's script bridge that runs a JsCommand and answers it: no file makes one, and what the
 * answer becomes is the bridge's own.
 */
public abstract class CommandHost {
    public Context context;

    public abstract void sendResult(String id, int code) throws JSONException;
}
