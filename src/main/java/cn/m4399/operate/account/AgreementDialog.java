/*
 * Shows an agreement from AgreementInfo in a dialog that cannot be cancelled and reports the
 * user's choice to a PayCallback<Void>. Confirm dismisses the dialog and sends Result.SUCCESS;
 * cancel dismisses it and sends Result.FAILED. Label clicks inside either text come back to this
 * dialog's own onResult, which passes the clicked label's data to UrlJumpHandler together with the
 * owner activity.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.UrlJumpHandler;
import cn.m4399.operate.support.app.AbsDialog;

public class AgreementDialog extends AbsDialog implements PayCallback<String> {
    public final AgreementInfo agreement;
    public final PayCallback<Void> callback;

    public AgreementDialog(Activity activity, AgreementInfo agreement, PayCallback<Void> callback) {
        super(activity, new DialogParams()
                .setLayoutRes(ResUtils.layout("m4399_ope_account_agreement_dialog"))
                .setCancelable(false)
                .setWidthRes(ResUtils.dimen("m4399_dialog_width_medium")));
        // Together with setCancelable(false), this leaves the two buttons as the only way to
        // close the dialog, so callback always gets an answer.
        setCanceledOnTouchOutside(false);
        // onResult reads the owner activity back through getOwnerActivity() when it hands label
        // clicks to UrlJumpHandler.
        setOwnerActivity(activity);

        this.agreement = agreement;
        this.callback = callback;
    }

    @Override
    public void setupContent() {
        AlignTextView title = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_title"));
        AlignTextView tips = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_content"));
        Button confirm = (Button) findViewById(ResUtils.id("m4399_ope_id_btn_positive"));
        Button cancel = (Button) findViewById(ResUtils.id("m4399_ope_id_btn_navigate"));

        title.setAlignText(agreement.content, ResUtils.color("m4399_ope_color_333333"), 4.5f, 16);
        tips.setAlignText(agreement.tips, ResUtils.color("m4399_ope_color_666666"), 2, 14);
        // Label clicks in both texts reach onResult(Result<String>) below, not the confirm or
        // cancel callback.
        title.setOnALabelClick(this);
        tips.setOnALabelClick(this);

        // A null or empty text from AgreementInfo hides that button; otherwise the button is shown
        // with the server text.
        bindButton(confirm, agreement.confirmText);
        bindButton(cancel, agreement.cancelText);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the next step, login or
                // switchUser in this package, starts with the dialog already gone.
                dismiss();
                getCallback(AgreementDialog.this).onResult(Result.SUCCESS);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The result callbacks in this package turn FAILED into a CODE_DISAGREE result for
                // the caller.
                getCallback(AgreementDialog.this).onResult(Result.FAILED);
            }
        });
    }

    private void bindButton(Button btn, String text) {
        if (TextUtils.isEmpty(text)) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            btn.setText(text);
        }
    }

    /**
     * Static accessor used by the anonymous click listeners; it returns the callback as a raw
     * PayCallback.
     */
    public static PayCallback getCallback(AgreementDialog dialog) {
        return dialog.callback;
    }

    @Override
    public void onResult(Result<String> result) {
        // The result data is the string carried by the clicked label, and the dialog stays open.
        UrlJumpHandler.handle(getOwnerActivity(), this, result.getData());
    }

    /**
     * Nothing is done here because setupContent already binds and wires both buttons.
     */
    @Override
    public void setupButtons() {
    }

}
