/*
 * Fills a button's name, func and popupId from JSON. A null object leaves all three null. Missing
 * keys become empty strings.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 按钮实体类
 */
public class ButtonInfo {
    //按钮名称
    public String name;
    //按钮绑定接口
    public String func;
    // 指定展示的 popup
    public String popupId;

    public void parse(JSONObject obj) {
        if (obj == null) {
            return;
        }
        name = obj.optString("name");
        func = obj.optString("func");
        popupId = obj.optString("popup_id", "");
    }
}
