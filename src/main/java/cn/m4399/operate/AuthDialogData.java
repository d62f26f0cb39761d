/*
 * Holds one tip dialog read by parse(). The button objects are created once and filled in place,
 * so the getters always return the same two ButtonInfo instances.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A tip dialog from the server's other_popups (type 1): title, tip, a destroy-account text and two
 * buttons.
 */
public class AuthDialogData {
    public String key = "";
    public String title = "";
    public String tip = "";
    public String destroyText = "";
    private final ButtonInfo negative = new ButtonInfo();
    private final ButtonInfo positive = new ButtonInfo();

    public void parse(JSONObject json) {
        // optString turns a missing key into an empty string, so every text field is non-null
        // after parsing.
        key = json.optString("key");
        title = json.optString("title");
        tip = json.optString("tip");
        destroyText = json.optString("destroy_text");
        negative.parse(json.optJSONObject("btn_cancel"));
        positive.parse(json.optJSONObject("btn_ok"));
    }

    public ButtonInfo negativeButton() {
        return negative;
    }

    public ButtonInfo positiveButton() {
        return positive;
    }

    public String negativeText() {
        return negative.name;
    }

    public String positiveText() {
        return positive.name;
    }
}
