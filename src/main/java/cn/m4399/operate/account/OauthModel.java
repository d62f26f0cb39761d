/*
 * Holds the parsed answer of the oauth endpoint and tells the login flow which step comes next.
 * isSuccess(statusCode, resp) records code and message, and parse(resp) relies on that stored
 * code, so it must run afterwards. parse reads only what the code calls for: the user for 100 or
 * 200, a verify model, a sync dialog config, or the four login page URLs for 607 and 608. The
 * no-argument isSuccess, needsVerify and needsSyncUi then classify the stored code.
 */
package cn.m4399.operate.account;

import android.text.TextUtils;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.account.verify.VerifyModel;
import cn.m4399.operate.support.network.ResponseParser;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 服务端 oauth 接口的返回数据
 */
public class OauthModel implements ResponseParser, Serializable {

    public static final int CODE_VERIFY_USER = 101;
    public static final int CODE_SYNC_UI = 102;
    public static final int CODE_SYNC_CONFIG = 10219;
    public static final int CODE_VERIFY_PHONE = 103;
    public static final int CODE_VERIFY_WEB = 104;

    public int code;
    public String message;

    public UserInfo2 user;

    public VerifyModel verifyModel;
    public SyncUiModel syncUiModel;

    public String webMainUrl;
    public String webBackupUrl;
    public String smsMainUrl;
    public String smsBackupUrl;

    @Override
    public boolean isSuccess(int statusCode, JSONObject resp) {
        code = resp.optInt("code");
        message = resp.optString("message");

        // Codes that are not a finished login, such as verify, sync, 607 and 608, are also
        // accepted here; any other code, for example 500, returns false.
        return code == 200
                || code == 100
                || code == CODE_VERIFY_USER
                || code == CODE_SYNC_UI
                || code == CODE_SYNC_CONFIG
                || code == CODE_VERIFY_PHONE
                || code == CODE_VERIFY_WEB
                || code == 607
                || code == 608;
    }

    public boolean needsVerify() {
        return code == CODE_VERIFY_USER
                || code == CODE_VERIFY_PHONE
                || code == CODE_VERIFY_WEB;
    }

    /**
     * Only 100 and 200 count as a finished login; LoginManager.login completes the login directly
     * on them.
     */
    public boolean isSuccess() {
        return code == 100
                || code == 200;
    }

    public boolean needsSyncUi() {
        return code == CODE_SYNC_UI || code == CODE_SYNC_CONFIG;
    }

    @Override
    public String toString() {
        return "OauthModel{" +
                ", code=" + code +
                ", user=" + user +
                ", verifyModel=" + verifyModel +
                ", syncUiModel=" + syncUiModel +
                ", webMainUrl='" + webMainUrl + '\'' +
                ", webBackupUrl='" + webBackupUrl + '\'' +
                ", smsMainUrl='" + smsMainUrl + '\'' +
                ", smsBackupUrl='" + smsBackupUrl + '\'' +
                '}';
    }

    @Override
    public void parse(JSONObject resp) {
        // user is never null after parse, even for codes with no user data, so onOauthResult can
        // call data.user.isLoggedIn() without a null check.
        user = new UserInfo2();

        switch (code) {
            case 100:
            case 200:
                // For 100 and 200 the user fields sit at the top level of the response, not under
                // a user object.
                user.parse(resp);
                break;

            case CODE_VERIFY_USER: {
                JSONObject userObj = resp.optJSONObject("user");
                if (userObj != null) {
                    user.parse(userObj);
                }

                verifyModel = new VerifyModel();
                verifyModel.parse(resp, message);
            }
            break;

            case CODE_VERIFY_PHONE:
            case CODE_VERIFY_WEB:
                // Phone and web verification carry no user, so user stays the empty placeholder.
                verifyModel = new VerifyModel();
                verifyModel.parse(resp, message);
                break;

            case CODE_SYNC_UI:
            case CODE_SYNC_CONFIG: {
                JSONObject userObj = resp.optJSONObject("user");
                if (userObj != null) {
                    user.parse(userObj);
                }

                syncUiModel = new SyncUiModel();
                JSONObject configObj = resp.optJSONObject("config");
                if (configObj != null) {
                    syncUiModel.parse(configObj);
                }
            }
            break;

            case 607:
            case 608:
                // These codes bring only login page URLs; optString yields an empty string when a
                // key is missing.
                webMainUrl = resp.optString("login_url");
                webBackupUrl = resp.optString("login_url_backup");
                smsMainUrl = resp.optString("login_url_phone");
                smsBackupUrl = resp.optString("login_url_backup_phone");
                break;
        }
    }

    /**
     * Text for the sync dialog. Every field defaults to empty, and the button text falls back to
     * the confirm string resource when btn_ok or its name is missing or empty.
     */
    static public class SyncUiModel implements Serializable {
        public String title;
        public String content;
        public String account;
        public String nickname;
        public String buttonText;

        public void parse(JSONObject cfg) {
            title = cfg.optString("title", "");
            content = cfg.optString("content", "");
            account = cfg.optString("account", "");
            nickname = cfg.optString("nickname", "");
            JSONObject buttonObj = cfg.optJSONObject("btn_ok");
            if (buttonObj != null) {
                buttonText = buttonObj.optString("name", "");
            }
            if (TextUtils.isEmpty(buttonText)) {
                buttonText = ResUtils.getString(ResUtils.stringId("m4399_action_confirm"));
            }
        }
    }
}
