/*
 * Parses the notice answer through the network layer's ResponseParser contract. isSuccess()
 * decides whether the answer is usable, and parse() then fills the title, the content and the two
 * buttons, which keep their empty defaults for anything absent.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseParser;

/**
 * A label-index answer for the real-name notices: title, content and the two buttons.
 */
public class AuthInfo implements ResponseParser {
    public static class Button {
        private String text = "";
        private String func = "";

        /**
         * A missing button object leaves the earlier text and func, so a button that was never
         * read stays as two empty strings.
         */
        void parse(JSONObject json) {
            if (json != null) {
                text = json.optString("name");
                func = json.optString("func");
            }
        }

        public String getText() {
            return text;
        }

        public String getFunc() {
            return func;
        }
    }

    private String title = "";
    private String content = "";
    private final Button negativeButton = new Button();
    private final Button positiveButton = new Button();

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // Requires a code of 200 and a result entry in the JSON; the code parameter passed in is
        // not looked at.
        return new JsonValidator().addEquals(200, "code").addExists("result").validate(json);
    }

    @Override
    public void parse(JSONObject json) {
        title = json.optString("title");
        content = json.optString("content");
        negativeButton.parse(json.optJSONObject("btn_cancel"));
        positiveButton.parse(json.optJSONObject("btn_ok"));
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }
}
