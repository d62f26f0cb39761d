/*
 * Fetches the user-center settings from the server and opens PersonalSettingDialog with them.
 * fetchSettings shows a progress dialog and posts the device id, the user's state value and
 * top_bar=1. It dismisses the progress when the response arrives. Only a successful response
 * reaches the callback; otherwise its message is toasted. SettingInfo decides success and extracts
 * the identity-card row fields from the idcard object.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.Dialog;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.JsonValidator;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalSettingsLauncher {
    public static final String USER_SETTING_URL = "https://m.api.example/openapiv2/oauth-userSetting.html";

    public static void show(final Activity ownerActivity) {
        fetchSettings(ownerActivity, new PayCallback<SettingInfo>() {
            @Override
            public void onResult(Result<SettingInfo> result) {
                // Runs only on a successful fetch, so the dialog is not opened after a failure.
                new PersonalSettingDialog(ownerActivity, result.getData()).show();
            }
        });
    }

    public static void fetchSettings(final Activity ownerActivity,
                                     final PayCallback<SettingInfo> callback) {
        final Dialog progress = ProgressDialog.showProgress(
                ownerActivity,
                ResUtils.getStringRes("m4399_ope_loading"));
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("device", AppContext.getInstance().getDeviceId());
        // getUserInfo() is dereferenced directly, so a user info object must already be present.
        bodyParams.put("state", AppContext.getInstance().getUserInfo().state);
        bodyParams.put("top_bar", "1");
        RequestBuilder.post()
                .setUrl(USER_SETTING_URL)
                .addBodyParams(bodyParams)
                .executeAsyncAs(SettingInfo.class, new PayCallback<SettingInfo>() {
                    @Override
                    public void onResult(Result<SettingInfo> result) {
                        // Dismissed before either branch, so the progress closes on failure too.
                        progress.dismiss();
                        if (result.isSuccess()) {
                            callback.onResult(result);
                        } else {
                            ToastUtils.show(result.getMessage());
                        }
                    }
                });
    }

    public static class SettingInfo implements ResponseParser {
        public String label;
        public String statusLabel;
        public String action;
        public String url;
        public String toast;
        public String urlTitle;
        public boolean hidden;

        @Override
        public boolean isSuccess(int postCode, JSONObject info) {
            // Success needs a result key to exist and code to equal 200; postCode is not
            // consulted.
            return new JsonValidator()
                    .addExists("result")
                    .addEquals(200, "code")
                    .validate(info);
        }

        @Override
        public void parse(JSONObject info) {
            JSONObject idCard = info.optJSONObject("idcard");
            // Without an idcard object the row is marked hidden and every text field stays null.
            if (idCard == null) {
                hidden = true;
                return;
            }
            // optString returns an empty string for absent keys, so when idcard exists these
            // fields are non-null and hidden stays false.
            label = idCard.optString("label");
            statusLabel = idCard.optString("status_label");
            action = idCard.optString("action");
            url = idCard.optString("url");
            toast = idCard.optString("toast");
            urlTitle = idCard.optString("url_title");
        }
    }
}
