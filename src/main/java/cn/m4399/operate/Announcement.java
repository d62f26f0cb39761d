/*
 * Fills an announcement from a JSON object: content and id strings, a link that is always built
 * from the "link" object, an optional final time and text, and a button parsed from the first
 * "buttons" entry.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告
 */
public class Announcement {
    public String content;
    public String id;
    public Link link;
    public ButtonInfo button;

    public String finalText;
    /**
     * Stays -1 when the JSON has no "final" object or that object lacks "time".
     */
    public long finalTime = -1;

    public void parse(JSONObject json) {
        // 广播内容
        content = json.optString("content");
        // 广播ID
        id = json.optString("id");
        JSONObject linkJson = json.optJSONObject("link");
        link = new Link();
        link.parse(linkJson);

        JSONObject finalJson = json.optJSONObject("final");
        if (finalJson != null) {
            finalTime = finalJson.optLong("time", -1);
            finalText = finalJson.optString("text", "");
        }

        button = new ButtonInfo();
        JSONArray buttonJson = json.optJSONArray("buttons");
        if (buttonJson != null) {
            button.parse(buttonJson.optJSONObject(0));
        }
    }
}
