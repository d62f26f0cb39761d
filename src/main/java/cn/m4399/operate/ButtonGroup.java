/*
 * Holds the buttons parsed from a JSON buttons array and gives null-safe access to the first two.
 * The text getters render a button's name as HTML.
 */
package cn.m4399.operate;

import android.text.Html;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ButtonGroup {
    //按钮组
    public ButtonInfo[] buttons;

    /**
     * Returns null when parseButtons found no array or the array was empty.
     */
    public ButtonInfo getFirstButton() {
        if (buttons != null && buttons.length > 0) {
            return buttons[0];
        }
        return null;
    }

    /**
     * Returns null when there is no first button or its name is null or empty; otherwise returns
     * the name rendered by Html.fromHtml.
     */
    public CharSequence getFirstButtonText() {
        if (buttons != null && buttons.length > 0) {
            ButtonInfo button = buttons[0];
            if (!TextUtils.isEmpty(button.name)) {
                return Html.fromHtml(button.name);
            }
        }
        return null;
    }

    public ButtonInfo getSecondButton() {
        if (buttons != null && buttons.length > 1) {
            return buttons[1];
        }
        return null;
    }

    public CharSequence getSecondButtonText() {
        if (buttons != null && buttons.length > 1) {
            ButtonInfo button = buttons[1];
            if (!TextUtils.isEmpty(button.name)) {
                return Html.fromHtml(button.name);
            }
        }
        return null;
    }

    /**
     * Without a buttons array, the current buttons stay as they were. Every slot gets a
     * ButtonInfo, so an element that is not an object leaves that button with null fields.
     */
    public void parseButtons(JSONObject obj) {
        JSONArray array = obj.optJSONArray("buttons");
        if (array != null) {
            buttons = new ButtonInfo[array.length()];
            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = new ButtonInfo();
                buttons[i].parse(array.optJSONObject(i));
            }
        }
    }
}
