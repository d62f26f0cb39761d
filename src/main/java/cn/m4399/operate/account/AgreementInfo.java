/*
 * Reads the agreement response. It counts as successful only when code equals 200 and a result
 * field exists. parse then takes the content, the tips and the two button names.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.JsonValidator;
import cn.m4399.operate.support.network.ResponseParser;

import org.json.JSONObject;

public class AgreementInfo implements ResponseParser {
    public String content;
    public String tips;
    public String confirmText;
    public String cancelText;

    @Override
    public boolean isSuccess(int status, JSONObject data) {
        return new JsonValidator()
                .addEquals(200, "code")
                .addExists("result")
                .validate(data);
    }

    @Override
    public void parse(JSONObject data) {
        this.content = data.optString("content");
        this.tips = data.optString("tips");
        // If btn_ok or btn_cancel is missing, the text stays null, and AgreementDialog hides that
        // button. If the object exists without a name, optString gives an empty string, which
        // hides the button too.
        JSONObject ok = data.optJSONObject("btn_ok");
        this.confirmText = null != ok ? ok.optString("name") : null;
        JSONObject cancel = data.optJSONObject("btn_cancel");
        this.cancelText = null != cancel ? cancel.optString("name") : null;
    }
}
