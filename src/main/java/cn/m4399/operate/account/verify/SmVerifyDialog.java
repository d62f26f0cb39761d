/*
 * Shows a web page that runs the verification and receives its outcome through a JavaScript bridge
 * named SmJsInterface. A passing result goes to the caller as SUCCESS with the page's rid, the
 * pass flag, the abId and type 2. Every other way the dialog closes goes through the overridden
 * dismiss, which reports a cancellation instead.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import cn.m4399.operate.Logger;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.DialogBuilder;
import cn.m4399.operate.support.app.HtmlDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页验证弹窗。
 * <p>
 * 通过 JS 接口接收网页的验证结果，验证通过后将结果返回给回调者。
 */
public class SmVerifyDialog extends HtmlDialog {
    private final PayCallback<VerifyParams> resultCallback;
    private final String abId;

    public SmVerifyDialog(Activity context, String url, String abId,
                          PayCallback<VerifyParams> resultCallback) {
        super(context, url, DialogBuilder.MODE_OUTSIDE,
                new AbsDialog.DialogParams()
                        .setCancelable(true)
                        .setTitleRes(ResUtils.getString("m4399_ope_verify_dialog_title"))
                        .setWidthRes(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setTheme(ResUtils.getStyleRes("m4399.Operate.Theme.Dialog.Fullscreen"))
                        .setLayoutRes(ResUtils.getLayoutRes("m4399_ope_support_fragment_html")));
        this.abId = abId;
        this.resultCallback = resultCallback;
    }

    /**
     * Any close through this method, including back or outside touch under the cancelable setting,
     * reports code 3 with the cancel text.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        resultCallback.onResult(new Result<>(3, false,
                ResUtils.getString("m4399_ope_verify_cancelled")));
    }

    @Override
    public void setupContent() {
        super.setupContent();
        // The name is the global object that page script uses to reach these methods.
        addJsInterface(new SmJsInterface(), "SmJsInterface");
    }

    public class SmJsInterface {
        private static final String VERIFY_TYPE = "2";

        /**
         * The annotation is what exposes each method to page script, and the WebView calls these
         * methods off the UI thread.
         */
        @JavascriptInterface
        public void onError(String code, String message) {
            // Errors are logged and shown, but the dialog stays open and the callback is not
            // called.
            Logger.error("******> validate failed: %s, %s", code, message);
            ToastUtils.show(message);
        }

        @JavascriptInterface
        public void onSuccess(String args) {
            try {
                JSONObject object = new JSONObject(args);
                // A false or missing pass is ignored, leaving the page open.
                if (object.optBoolean("pass")) {
                    VerifyParams params = new VerifyParams()
                            .put("rid", object.optString("rid"))
                            .put("pass", String.valueOf(object.optBoolean("pass")))
                            .put("ab_id", abId)
                            .put("type", VERIFY_TYPE);
                    resultCallback.onResult(new Result<>(Result.SUCCESS, params));
                    // Calls the base dismiss directly, skipping the override, so the caller does
                    // not also receive a cancellation after the success.
                    SmVerifyDialog.super.dismiss();
                }
            } catch (JSONException e) {
                // Malformed JSON shows a parse-error toast and keeps the dialog open.
                e.printStackTrace();
                ToastUtils.show(ResUtils.getString("m4399_login_volley_parse_error"));
            }
        }
    }
}
