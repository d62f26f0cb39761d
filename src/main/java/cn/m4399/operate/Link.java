package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A link in a server-given popup: its text and where it goes.
 */
public class Link {
    public String text = "";
    public String url = "";

    public void parse(JSONObject json) {
        text = json.optString("text", text);
        url = json.optString("url", url);
    }
}
