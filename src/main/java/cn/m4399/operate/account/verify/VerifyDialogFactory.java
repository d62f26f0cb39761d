/*
 * Turns a parsed VerifyModel into the dialog for its verification type and shows it. Every dialog
 * receives the caller's listener except in the message case, which reports its result first and
 * then shows a plain confirm dialog.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

public class VerifyDialogFactory {
    public void show(Activity activity, VerifyModel model, String token,
              PayCallback<VerifyParams> verifyListener) {
        Dialog dialog;
        // TYPE_CAPTCHA_GET opens ClickVerifyDialog and TYPE_CAPTCHA_CLICK opens BlockVerifyDialog.
        // TYPE_SMS_VERIFY and any unknown type fall to the default SMS dialog, which is the only
        // one that uses token.
        switch (model.type) {
            case VerifyModel.TYPE_CAPTCHA_GET:
                dialog = new ClickVerifyDialog(activity, model.url, verifyListener);
                break;
            case VerifyModel.TYPE_CAPTCHA_CLICK:
                dialog = new BlockVerifyDialog(activity, model.url, verifyListener);
                break;
            case VerifyModel.TYPE_SM_VERIFY:
                dialog = new SmVerifyDialog(activity, model.url, model.abId, verifyListener);
                break;
            case VerifyModel.TYPE_MESSAGE:
                // The listener receives failure code 104 with the server message straight away,
                // before the confirm dialog appears; closing that dialog reports nothing more.
                verifyListener.onResult(new Result<>(104, false, model.message));
                dialog = buildConfirmDialog(model.message);
                break;
            default:
                dialog = new SmsVerifyDialog(activity, token, verifyListener);
        }
        // An exception from show is printed and dropped, so for the dialog types the listener then
        // hears nothing from this call.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Build the dialog that shows the server's message with a back button.
    private Dialog buildConfirmDialog(String message) {
        // Uses the activity held by AppContext rather than the one passed to show.
        Activity activity = AppContext.getInstance().getActivity();
        return new ConfirmDialog(activity,
                new AbsDialog.DialogParams().setTitle(message)
                        .setPositiveButton(
                                ResUtils.stringId("m4399_ope_verify_back"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        ));
    }
}
