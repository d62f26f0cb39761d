/*
 * Shows a dialog that collects an activation code for an account and posts it to
 * ACTIVATION_USE_URL with the device id and the account's state. On a 200 response it marks the
 * account activated and passes it to the caller's callback. show stores the account and callback
 * in fields that the inner ActivateDialog reads later, so show must run before any dialog action.
 * The code can be typed in, or filled in by a page opened from ACTIVATION_INFO_URL that calls
 * onRequestFinished through a JavaScript bridge. Switching account from the dialog closes it only
 * on a successful authorization and does not call the stored callback.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.AuthResponse;
import cn.m4399.operate.EmptyChecker;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo2;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class Activation {
    public static final String ACTIVATION_USE_URL =
            "https://sdk-api.example/openapiv2/activation-use.html";

    public static final String ACTIVATION_INFO_URL =
            "https://sdk-api.example/openapiv2/activation-info.html";
    /**
     * Set by show and read by the dialog when it builds the request body and the info page URL; a
     * later show call on the same Activation replaces the account an earlier dialog would read.
     */
    public UserInfo2 account;
    public PayCallback<UserInfo2> callback;

    public void show(Activity activity, UserInfo2 account, PayCallback<UserInfo2> callback) {
        this.account = account;
        this.callback = callback;

        // An invalid activity reports a failed Result with code 5 and the unchanged account, and
        // no dialog is created.
        if (!ActivityUtils.isActivityValid(activity)) {
            Logger.warn("WARNING: unable to activate account for the activity invalid");
            callback.onResult(new Result<>(5, false, "activity invalid", account));
            return;
        }

        new ActivateDialog(activity).show();
    }

    /**
     * A non-static inner class, so it reads account and callback straight from the enclosing
     * Activation.
     */
    public class ActivateDialog extends AbsDialog {

        /**
         * Kept so onRequestFinished can close the page once it returns a code; it stays null until
         * the get-code view has been tapped.
         */
        public Dialog htmlDialog;

        public ActivateDialog(Activity activity) {
            super(activity, new AbsDialog.DialogParams()
                    .setLayoutRes(ResUtils.getLayout("m4399_ope_activation_dialog")));
            setOwnerActivity(activity);
        }

        @Override
        public void setupButtons() {
        }

        @Override
        public void setupContent() {
            setOnClick(ResUtils.getId("m4399_ope_id_ll_get_code"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHtmlDialog(getOwnerActivity());
                }
            });
            setOnClick(ResUtils.getId("m4399_id_tv_positive"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
            setOnClick(ResUtils.getId("m4399_ope_id_switch_account"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes 24 to authWithAgreement. This dialog closes only when the new
                    // authorization succeeds, and the callback stored by show is not called on
                    // this path.
                    AccountManager.authWithAgreement(getOwnerActivity(),
                            24, new PayCallback<UserInfo2>() {
                                @Override
                                public void onResult(Result<UserInfo2> result) {
                                    if (result.isSuccess()) {
                                        dismiss();
                                    }
                                }
                            });
                }
            });
        }

        private void submit() {
            final String code = ((EditText) findViewById(ResUtils.getId("m4399_ope_id_edt_input_code")))
                    .getText().toString();

            // Empty input shows a toast and sends no request. Text made only of spaces is not
            // empty for TextUtils.isEmpty, so it is sent.
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show(ResUtils.getString("m4399_ope_account_activation_no_null"));
            } else {
                checkCode(code);
            }
        }

        private void checkCode(String code) {
            final Map<String, String> map = new HashMap<>();
            map.put("device", AppContext.getInstance().getDeviceId());
            map.put("action_code", code);
            // The state is the same value that showHtmlDialog puts in the info page URL.
            map.put("state", account.state);

            RequestBuilder.post()
                    .setUrl(ACTIVATION_USE_URL)
                    .addBodyParams(map)
                    .executeAsyncAs(AuthResponse.class, new PayCallback<AuthResponse>() {
                        @Override
                        public void onResult(Result<AuthResponse> result) {
                            // Success needs both a successful Result and code 200. Any other
                            // outcome only toasts the result message and leaves the dialog open
                            // for another try, without calling the callback.
                            if (!result.isSuccess() || result.getCode() != 200) {
                                ToastUtils.show(result.getMessage());
                            } else {
                                ToastUtils.show(ResUtils.getString("m4399_ope_account_activation_activate_success"));
                                // The dialog is dismissed first; the account object passed to show
                                // is then flagged activated and handed back with Result.SUCCESS.
                                dismiss();

                                account.setActivated(true);
                                callback.onResult(new Result<>(Result.SUCCESS, account));
                            }
                        }
                    });
        }

        private void showHtmlDialog(final Activity owner) {
            // Example: with game key K and state S the URL is ACTIVATION_INFO_URL followed by
            // "?gamekey=K&state=S".
            final String url = ACTIVATION_INFO_URL
                    + "?gamekey="
                    + OperateCenter.getInstance().getConfig().getGameKey()
                    + "&state="
                    + account.state;

            htmlDialog = new HtmlDialog(owner, url, DialogBuilder.MODE_OUTSIDE,
                    new AbsDialog.DialogParams()
                            .setTheme(ResUtils.getStyle("m4399.Operate.Theme.Dialog.Fullscreen"))
                            .setLayoutRes(ResUtils.getLayout("m4399_ope_support_fragment_html"))
                            .setWidthRes(ViewGroup.LayoutParams.MATCH_PARENT)
                            .setTitleRes(ResUtils.getString("m4399_ope_account_activation_get"))
                            .setCancelable(true)) {
                @Override
                public void setupContent() {
                    // Exposes this dialog to the page as the JavaScript object
                    // native_activation_code_callback, so the page can call onRequestFinished. It
                    // is added before the base setupContent runs.
                    addJsInterface(ActivateDialog.this, "native_activation_code_callback");
                    super.setupContent();
                }
            };
            htmlDialog.show();
        }

        /**
         * Called by page JavaScript through the WebView bridge, which does not run on the UI
         * thread, so the text change is posted to the input view. setSaveEnabled(false) keeps the
         * view from restoring old text from saved state. The selection moves the cursor to the
         * end, e.g. a code "AB12" puts it at 4.
         */
        @JavascriptInterface
        public void onRequestFinished(final String code) {
            EmptyChecker.check(code);
            final EditText input = (EditText) findViewById(ResUtils.getId("m4399_ope_id_edt_input_code"));
            input.setSaveEnabled(false);
            input.post(new Runnable() {
                @Override
                public void run() {
                    input.setText(code);
                    input.setSelection(code.length());
                }
            });
            htmlDialog.dismiss();
        }
    }
}
