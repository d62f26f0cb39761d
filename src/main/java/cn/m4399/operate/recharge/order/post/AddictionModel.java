/*
 * Holds payment-limit details parsed from a server JSON response, plus a toString for logging.
 * parseJson reads most fields from the nested data object but reads the two before-start fields
 * from the top level. If data is missing, it returns without touching any field, so earlier values
 * stay. Missing keys fall back to the opt defaults: empty strings, 0 and false.
 */
package cn.m4399.operate.recharge.order.post;

import org.json.JSONObject;

public class AddictionModel {
    public String button2Content;
    public long beforeStart;
    public String beforeStartFormat;

    /**
     * Data from response
     */
    public String oneLimitMoney;
    public String monthLimitMoney;
    public String tips;
    public boolean showDetail;
    public String detailUrl;
    public int buttonNum;
    public int forumsId;
    public String button1Content;

    public void parseJson(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (null == data) {
            return;
        }

        oneLimitMoney = data.optString("one_limit_money");
        monthLimitMoney = data.optString("month_limit_money");
        tips = data.optString("tips");
        // Only an is_show_detail of exactly 1 gives true; any other number, or a missing key,
        // gives false.
        showDetail = data.optInt("is_show_detail") == 1;
        detailUrl = data.optString("detail_url");
        buttonNum = data.optInt("button_num");
        forumsId = data.optInt("forums_id");
        button1Content = data.optString("button1_content");
        // The second button text is read only when button_num is 2; otherwise it is set to an
        // empty string.
        button2Content = buttonNum == 2 ? data.optString("button2_content") : "";

        // These two fields are read from the top-level object, not from data.
        beforeStart = json.optLong("before_start");
        beforeStartFormat = json.optString("before_start_format");
    }

    @Override
    public String toString() {
        return "AddictionModel{" +
                "oneLimitMoney='" + oneLimitMoney + '\'' +
                ", monthLimitMoney='" + monthLimitMoney + '\'' +
                ", tip='" + tips + '\'' +
                ", isShowDetail=" + showDetail +
                ", detailUrl='" + detailUrl + '\'' +
                ", buttonNum=" + buttonNum +
                ", forumsId=" + forumsId +
                ", button1='" + button1Content + '\'' +
                ", button2='" + button2Content + '\'' +
                '}';
    }
}
