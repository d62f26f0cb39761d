/*
 * Reads the real-name form in one parse() call into public fields that the form's screen reads
 * directly. Texts default to empty strings and the two input limits fall back to 20 and 18
 * characters. The links, sections and buttons are final objects filled in place, so parsing again
 * overwrites them without replacing them.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The real-name form from the server (pop_config type 3, smrz window): texts, input limits,
 * links and the account section.
 */
public class AuthPageData {
    public static class Section {
        public boolean visible;
        public String text = "";

        /**
         * A missing section keeps its previous values, so it stays hidden with empty text until
         * one is read.
         */
        void parse(JSONObject json) {
            if (json != null) {
                visible = json.optBoolean("show");
                text = json.optString("name");
            }
        }
    }

    public String key = "";
    public String title = "";
    public String warnTip = "";
    public int warnIconType;
    public String nameLabel = "";
    public String idNumberLabel = "";
    public String nameHint = "";
    public String idNumberHint = "";
    public int nameMaxLength;
    public int idNumberMaxLength;
    public String tip = "";
    /** Shown only once, on the first install. */
    public boolean firstInstall;
    public final Link foreignLink = new Link();
    public final Link helpLink = new Link();
    public final Link commitAction = new Link();
    public final Link destroyAction = new Link();
    public final Link closeAction = new Link();
    public final Section account = new Section();
    public final Section callbackAccount = new Section();
    public final ButtonInfo closeButton = new ButtonInfo();
    public final ButtonInfo accountButton = new ButtonInfo();

    /**
     * Skips a missing link object, so Link.parse is only called with real JSON and the link keeps
     * its earlier values.
     */
    private static void link(Link link, JSONObject json) {
        if (json != null) {
            link.parse(json);
        }
    }

    public void parse(JSONObject json) {
        key = json.optString("key");
        title = json.optString("title");
        warnTip = json.optString("warn_tip");
        warnIconType = json.optInt("warn_icon_type");
        nameLabel = json.optString("name_label");
        idNumberLabel = json.optString("id_number_label");
        nameHint = json.optString("name_hint");
        idNumberHint = json.optString("id_number_hint");
        // A missing or non-numeric limit gives 20 for the name and 18 for the id number.
        nameMaxLength = json.optInt("name_max_length", 20);
        idNumberMaxLength = json.optInt("id_number_max_length", 18);
        tip = json.optString("tip");
        // Only the exact value 1 sets the flag; a missing key reads as 0 and gives false.
        firstInstall = json.optInt("first_install") == 1;
        link(foreignLink, json.optJSONObject("foreign_link"));
        link(helpLink, json.optJSONObject("help_link"));
        link(commitAction, json.optJSONObject("commit"));
        link(destroyAction, json.optJSONObject("destroy"));
        link(closeAction, json.optJSONObject("close"));
        account.parse(json.optJSONObject("account"));
        callbackAccount.parse(json.optJSONObject("callback_account"));
        closeButton.parse(json.optJSONObject("close_button"));
        accountButton.parse(json.optJSONObject("account_button"));
    }
}
