/*
 * Base for the verification dialogs: it keeps the caller's result listener and builds the shared
 * title bar, whose return button cancels verification. A subclass has to call super.setupContent
 * to get that bar, as SmsVerifyDialog does.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.view.View;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.DialogBuilder;

public abstract class VerifyBaseDialog extends AbsDialog {
    public final PayCallback<VerifyParams> listener;

    public VerifyBaseDialog(Context context, AbsDialog.DialogParams params, final PayCallback<VerifyParams> listener) {
        super(context, params);
        this.listener = listener;
    }

    @Override
    public void setupContent() {
        new DialogBuilder(findViewById(ResUtils.id("m4399_fragment_container")))
                .setTitle(ResUtils.stringId("m4399_ope_verify_dialog_title"))
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses through the AbsDialog implementation directly, skipping any
                        // dismiss override in this class or its subclasses, and then reports a
                        // Result with code 3, false and the cancelled message.
                        VerifyBaseDialog.super.dismiss();
                        listener.onResult(new Result<>(3, false,
                                ResUtils.stringId("m4399_ope_verify_cancelled")));
                    }
                });
    }

    /**
     * Adds no dialog buttons; SmsVerifyDialog wires its own buttons from its layout in
     * setupContent.
     */
    @Override
    public void setupButtons() {
    }
}
