/*
 * Reads a popup description from a server response into public fields, including nested link,
 * button, account-switch and legal-text parts. isSuccess accepts the response by its JSON body
 * alone. parse then fills the scalar fields with defaults and builds every nested object even when
 * its key is absent, so readers can use them without null checks.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseParser;

/** Parse and save popup config from server */
public class PopupConfig2 implements ResponseParser {

    public boolean onlyFirst;
    public String emptyKeyValue;
    public String childFunc;
    public String title;
    public String funcName;
    public String content;
    public String tips;
    public int sort;
    public int type;
    public Link link;
    public Link emptyKeyLink;
    public ButtonInfo closeButton;
    public ButtonConfig buttons;
    public SwitchAccountButton switchAccountButton;
    public LawContent lawContent;
    public int errTipsIcon;
    public String errTips;

    @Override
    public boolean isSuccess(int statusCode, JSONObject jsonObject) {
        // statusCode is not consulted; the body must have "code" equal to 200 and a "result"
        // entry.
        return new JsonValidator()
                .addEquals(200, "code")
                .addExists("result").validate(jsonObject);
    }

    @Override
    public void parse(JSONObject jsonObject) {
        // Only the value 1 counts as true; a missing key reads as 0, which gives false.
        onlyFirst = jsonObject.optInt("only_first") == 1;
        emptyKeyValue = jsonObject.optString("");
        childFunc = jsonObject.optString("child_func");
        title = jsonObject.optString("title");
        funcName = jsonObject.optString("funcname");
        content = jsonObject.optString("content");
        // In org.json, optString without a default also returns "" for a missing key, so these
        // explicit defaults give the same result.
        tips = jsonObject.optString("tips", "");
        sort = jsonObject.optInt("sort", 0);
        type = jsonObject.optInt("type", 0);
        errTipsIcon = jsonObject.optInt("err_tips_icon", 0);
        errTips = jsonObject.optString("err_tips", "");

        JSONObject linkJsonObject = jsonObject.optJSONObject("link");
        // Created before the null check, so link is non-null after parse, with unset fields when
        // "link" is missing.
        link = new Link();
        if (linkJsonObject != null) {
            link.parse(linkJsonObject);
        }
        linkJsonObject = jsonObject.optJSONObject("");
        emptyKeyLink = new Link();
        if (linkJsonObject != null) {
            emptyKeyLink.parse(linkJsonObject);
        }

        linkJsonObject = jsonObject.optJSONObject("close_button");
        closeButton = new ButtonInfo();
        if (linkJsonObject != null) {
            closeButton.parse(linkJsonObject);
        }
        JSONArray array = jsonObject.optJSONArray("buttons");
        buttons = new ButtonConfig();
        if (array != null) {
            // Only the first element of "buttons" is used; an empty array makes optJSONObject(0)
            // return null, which parseJson ignores, leaving the fields null.
            buttons.parseJson(array.optJSONObject(0));
        }

        linkJsonObject = jsonObject.optJSONObject("switch_account_button");
        switchAccountButton = new SwitchAccountButton();
        if (linkJsonObject != null) {
            switchAccountButton.parse(linkJsonObject);
        }

        linkJsonObject = jsonObject.optJSONObject("law_content");
        lawContent = new LawContent();
        if (linkJsonObject != null) {
            lawContent.parseJson(linkJsonObject);
        }
    }

    /**
     * Holds legal notice text; its private parseJson can still be called by the enclosing class,
     * as Java allows within one top-level class.
     */
    public static class LawContent {
        public String content;
        public String title;
        public String url;
        public String linkText;

        private void parseJson(JSONObject json) {
            if (json == null) {
                return;
            }
            content = json.optString("content", "");
            title = json.optString("title", "");
            url = json.optString("url", "");
            linkText = json.optString("link_txt", "");
        }
    }

    public static class ButtonConfig {
        public String name;
        public String func;
        public String popupId;
        public String url;

        public void parseJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            name = jsonObject.optString("name");
            func = jsonObject.optString("func");
            popupId = jsonObject.optString("popup_id", "");
            url = jsonObject.optString("url", "");
        }
    }

    /**
     * Has the same fields as ButtonInfo plus a visibility flag; show stays false when the key is
     * missing.
     */
    public static class SwitchAccountButton extends ButtonInfo {

        public boolean show;

        @Override
        public void parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            super.parse(jsonObject);
            show = jsonObject.optBoolean("show");
        }
    }
}
