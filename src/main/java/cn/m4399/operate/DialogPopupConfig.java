/*
 * parse fills the public fields from one server JSON object, and the dialog code then reads them
 * along with the two ButtonInfo objects behind the button accessors. A missing string becomes "",
 * which is optString's default, and a missing number becomes 0. The two flags are true only for
 * the exact value 1.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * An anti-addiction dialog from the server (pop_config type 1, offline): title, content, a
 * detail link, a countdown before play starts, and two buttons.
 */
public class DialogPopupConfig {
    public String key = "";
    public String title = "";
    public String content = "";
    /**
     * Stays null unless the JSON has a "detail" object; a later parse without one keeps the
     * earlier Link.
     */
    public Link detail;
    /**
     * Never null: parse fills this same Link in place and leaves its defaults when "link" is
     * absent.
     */
    public Link link = new Link();
    public long beforeStart;
    public String beforeStartFormat = "";
    public boolean firstInstall;
    /** Play stops while it shows. */
    public boolean blocking;
    private final ButtonInfo negative = new ButtonInfo();
    private final ButtonInfo positive = new ButtonInfo();

    public void parse(JSONObject json) {
        key = json.optString("key");
        title = json.optString("title");
        content = json.optString("content");
        JSONObject d = json.optJSONObject("detail");
        if (d != null) {
            detail = new Link();
            detail.parse(d);
        }
        JSONObject l = json.optJSONObject("link");
        if (l != null) {
            link.parse(l);
        }
        beforeStart = json.optLong("before_start");
        beforeStartFormat = json.optString("before_start_format");
        firstInstall = json.optInt("first_install") == 1;
        blocking = json.optInt("blocking") == 1;
        // Each button object goes to ButtonInfo.parse, or null when its key is missing; the final
        // ButtonInfo instances are reused across parses.
        negative.parse(json.optJSONObject("btn_cancel"));
        positive.parse(json.optJSONObject("btn_ok"));
    }

    public ButtonInfo negativeButton() {
        return negative;
    }

    public ButtonInfo positiveButton() {
        return positive;
    }

    public String negativeButtonText() {
        return negative.name;
    }

    public String positiveButtonText() {
        return positive.name;
    }
}
