/*
 * Validates an ID number locally, submits the real name and ID to the real-name endpoint, and then
 * re-checks the anti-addiction state. submitRealName is the entry point: an ID that passes
 * isValidIdCard and isUnderAge goes through startVerify, which fetches an under-age notice and
 * shows it in an UnderAgeDialog, while every other ID is posted behind a loading dialog. The
 * under-age branch turns the shared auth flag off before branching, and isUnderAge also requires
 * that flag. As a result, any later submitRealName call, whether from a retry or a failed notice
 * request, goes straight to the network post. A successful post updates the user's ID-card state
 * and calls verify, which dismisses the input dialog once checkState accepts the result.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthInfo;
import cn.m4399.operate.OpenApi;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.PopupConfig;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResponseParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class helps to show the real-name-auth pages and extract the anti-addiction data.
 */
public class RealNameAuth {

    /**
     * Endpoint that submitRealName posts the name and ID to.
     */
    public static final String REAL_NAME_URL = "https://m.gameapi.example/openapiv2/oauth-realname.html";

    /**
     * Verify if the current user is authorized.
     *
     * @param dialog The dialog to dismiss once the user is authorized.
     */
    public static void verify(IdCardAuthDialog dialog) {
        checkState(dialog);
    }

    /**
     * Runs asynchronously: the dialog is touched only from the callback, so callers must not
     * assume it is gone when this returns. The false flag is passed to startWithActivity
     * unchanged.
     */
    public static void checkState(final IdCardAuthDialog dialog) {
        AppContext.getInstance().getAntiAddiction().startWithActivity(AppContext.getInstance().getActivity(), false, new PayCallback<PopupConfig>() {
            @Override
            public void onResult(Result<PopupConfig> result) {
                int code = result.getCode();

                // Failed or answered with 401/402/403: keep the dialog and show the message.
                if (!result.isSuccess() || code == 401 || code == 402 || code == 403) {
                    ToastUtils.show(result.getMessage());
                    return;
                }
                dialog.dismiss();
            }
        });
    }

    public static void submitRealName(final Activity activity, final String realName,
                                      final String idSerial, final IdCardAuthDialog dialog,
                                      final DialogInterface dialogInterface,
                                      final PayCallback<IdCardInfo> callback) {
        // Both checks must pass to take the under-age path. An ID that fails isValidIdCard skips
        // isUnderAge and is posted to the server as it is.
        if (isValidIdCard(idSerial) && isUnderAge(idSerial)) {
            // Turning the flag off here stops a loop. isUnderAge returns false while the flag is
            // off, so the retry and fallback calls of submitRealName from VerifyResultCallback
            // reach the network post instead of coming back here.
            AppContext.getInstance().getAuthFlags().setEnabled(false);
            startVerify(activity, realName, idSerial, dialog, callback);
            return;
        }
        // The loading dialog is dismissed in the response callback, on success and failure alike.
        final Dialog loading = ProgressDialog.showProgress(activity, ResUtils.string(
                "m4399_ope_loading"));
        loading.show();

        final UserInfo2 userInfo = AppContext.getInstance().getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("device", AppContext.getInstance().getDeviceId());
        params.put("state", userInfo.state);
        // The name and ID are each passed through OpenApi.wrapBase64 with their own key string
        // before being added to the body.
        params.put("real_name", OpenApi.wrapBase64("YOUR_REAL_NAME_KEY", realName));
        params.put("id_serial", OpenApi.wrapBase64("YOUR_ID_SERIAL_KEY", idSerial));
        RequestBuilder.post()
                .setUrl(REAL_NAME_URL)
                .addBodyParams(params)
                .executeAsyncAs(IdCardInfo.class, new PayCallback<IdCardInfo>() {
                    @Override
                    public void onResult(Result<IdCardInfo> result) {
                        loading.dismiss();
                        if (result.isSuccess()) {
                            IdCardInfo data = result.getData();
                            userInfo.updateIdCardState(
                                    IdCardInfo.getIdcardState(data),
                                    IdCardInfo.isIdCheckedReal(data),
                                    IdCardInfo.isIdcardEditable(data),
                                    IdCardInfo.getValidateState(data)
                            );
                            // On success the input dialog is not dismissed here. verify re-runs
                            // the anti-addiction check and dismisses it only if that check passes.
                            verify(dialog);
                        } else {
                            // On failure the input dialog is shown again, which matters when it
                            // was hidden behind an UnderAgeDialog.
                            dialog.show();
                        }
                        // The caller's callback receives every result, success or not, after the
                        // dialog handling above.
                        callback.onResult(result);

                        // dialogInterface is the notice dialog when its retry button made this
                        // call, and null for direct calls and for the fallback in
                        // VerifyResultCallback. It is closed only after the response arrives.
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                    }
                });
    }

    /**
     * Checks whether the ID holder is not yet 18 and the under-age check is enabled.
     *
     * @param idSerial ID serial.
     * @return whether the holder counts as under age
     */
    public static boolean isUnderAge(String idSerial) {
        try {
            // Characters 6 to 9 are read as the birth year and 10 to 13 as month and day; for
            // example '20100315' at those positions gives the adult date 20280315. The result is
            // true while the current time is not after midnight starting that date and the auth
            // flag is enabled.
            String birthYear = idSerial.substring(6, 10);
            int adultYear = Integer.parseInt(birthYear) + 18;
            String adultDateString = adultYear + idSerial.substring(10, 14);

            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
            Date adulthoodDate = df.parse(adultDateString);
            return !new Date().after(adulthoodDate) && AppContext.getInstance().getAuthFlags().isEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void startVerify(final Activity activity, final String realName,
                                   final String idSerial, final IdCardAuthDialog dialog,
                                   final PayCallback<IdCardInfo> callback) {
        // The callback receives the notice text for the under-age dialog, or falls back to a
        // normal submission.
        AntiDialogHelper.requestLabelIndex(
                new VerifyResultCallback(activity, realName, idSerial, dialog, callback));
    }

    /**
     * Carries the submission arguments so that the notice dialog can retry, or fall back to
     * submitRealName, with the same values.
     */
    public static final class VerifyResultCallback implements PayCallback<AuthInfo> {
        public final Activity activity;
        public final String realName;
        public final String idSerial;
        public final IdCardAuthDialog dialog;
        public final PayCallback callback;

        public VerifyResultCallback(Activity activity, String realName, String idSerial, IdCardAuthDialog dialog,
                                    PayCallback callback) {
            this.activity = activity;
            this.realName = realName;
            this.idSerial = idSerial;
            this.dialog = dialog;
            this.callback = callback;
        }

        @Override
        public void onResult(Result<AuthInfo> result) {
            if (result.isSuccess()) {
                AuthInfo authInfo = result.getData();
                // The negative button retries the submission. The positive button cancels the
                // notice, and that cancel re-shows the input dialog through the cancel listener
                // below.
                AbsDialog.DialogParams p = new AbsDialog.DialogParams()
                        .setNegativeButton(authInfo.getNegativeButton().getText(), new RetryClickListener(this))
                        .setPositiveButton(authInfo.getPositiveButton().getText(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                UnderAgeDialog underAgeDialog = new UnderAgeDialog(activity, p, authInfo.getTitle(),
                        authInfo.getContent());
                underAgeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Refers to the outer field, since the parameter named dialog here is the
                        // notice itself.
                        VerifyResultCallback.this.dialog.show();
                    }
                });
                underAgeDialog.show();
                // hide keeps the input dialog alive so it can be shown again on cancel or after a
                // failed post.
                dialog.hide();
            } else {
                // If the notice cannot be fetched, the ID is submitted anyway; the flag already
                // turned off keeps this from looping.
                submitRealName(activity, realName, idSerial, dialog, null, callback);
            }
        }

        /**
         * Holds the outer callback explicitly and passes the clicked notice as dialogInterface, so
         * submitRealName closes it after the response.
         */
        public class RetryClickListener implements DialogInterface.OnClickListener {
            private final VerifyResultCallback self;

            public RetryClickListener(VerifyResultCallback self) {
                this.self = self;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitRealName(self.activity, self.realName, self.idSerial, self.dialog, dialog,
                        self.callback);
            }
        }
    }

    /**
     * Verify ID.
     *
     * @param idSerial ID serial
     * @return whether right
     */
    public static boolean isValidIdCard(String idSerial) {
        // Null, empty or fewer than 18 characters returns false before the pattern is tried.
        if (TextUtils.isEmpty(idSerial) || idSerial.length() < 18) {
            return false;
        }

        // The pattern checks a non-zero first digit, five more digits, a year starting 18, 19 or
        // 20, a month from 01 to 12, a day form, three digits and a final digit or X.
        String RG = "(^[1-9]\\d{5}(18|19|20)\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}$)";
        if (!idSerial.matches(RG)) {
            return false;
        }
        // For 18 characters, the last one must equal a check character. Each of the first 17
        // digits is multiplied by the weight at its position in vi, the sum is taken modulo 11,
        // and the remainder indexes vc. The comparison ignores case, so 'x' and 'X' both match a
        // remainder of 2.
        if (idSerial.length() == 18) {
            try {
                char[] ch = idSerial.toCharArray();
                int[] vi = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
                String[] vc = {
                        "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"
                };
                int remainder;
                int sum = 0;
                for (int i = 0; i < 17; i++) {
                    sum += Integer.parseInt(String.valueOf(ch[i])) * vi[i];
                }
                remainder = sum % 11;
                return (vc[remainder].toUpperCase()).equals(String.valueOf(ch[17]).toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Response model for the real-name post; its fields keep their defaults of 0 and false when no
     * id_info object is found.
     */
    public static class IdCardInfo implements ResponseParser {

        public int idcardState;
        public int validateState;
        public boolean idCheckedReal;
        public boolean idcardEditable;

        /**
         * Static readers that submitRealName uses to hand the parsed fields to updateIdCardState.
         */
        public static int getIdcardState(IdCardInfo idCardInfo) {
            return idCardInfo.idcardState;
        }

        public static boolean isIdCheckedReal(IdCardInfo idCardInfo) {
            return idCardInfo.idCheckedReal;
        }

        public static boolean isIdcardEditable(IdCardInfo idCardInfo) {
            return idCardInfo.idcardEditable;
        }

        public static int getValidateState(IdCardInfo idCardInfo) {
            return idCardInfo.validateState;
        }

        @Override
        public boolean isSuccess(int statusCode, JSONObject result) {
            // Success needs code 200 and a result object that contains an id_info object; a 200
            // without id_info counts as a failure.
            JSONObject resultJson = result.optJSONObject("result");
            int code = result.optInt("code");

            return code == 200 && resultJson != null && resultJson.optJSONObject("id_info") != null;
        }

        @Override
        public void parse(JSONObject result) {
            // parse looks for id_info directly in the object it receives and tolerates null,
            // leaving the defaults when either is missing.
            JSONObject root = result == null ? null : result.optJSONObject("id_info");
            if (root != null) {
                idcardState = root.optInt("idcard_state");
                idCheckedReal = root.optBoolean("id_checked_real");
                idcardEditable = root.optBoolean("idcard_editable");
                validateState = root.optInt("validateState");
            }
        }

    }
}
