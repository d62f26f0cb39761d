/*
 * Shows a dialog with title, destroy and tip texts from AuthDialogData, each with its own colour,
 * spacing and size. Touching outside does not close it. Anchors tapped in any of the three texts
 * come back through onResult, which hands the link to UrlJumpHandler together with the owner
 * activity and this dialog.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;

import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.UrlJumpHandler;
import cn.m4399.operate.AuthDialogData;
import cn.m4399.operate.PayCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;

public class AntiTipDialog extends CloseDialog implements PayCallback<String> {
    public final AuthDialogData dialogData;

    public AntiTipDialog(Activity ownerAct, AuthDialogData authData, AbsDialog.DialogParams config) {
        super(ownerAct, config);
        this.dialogData = authData;
        setCanceledOnTouchOutside(false);
        // The owner activity must be set here so that getOwnerActivity() in onResult has the
        // activity to jump from.
        setOwnerActivity(ownerAct);
    }

    @Override
    public void onResult(Result<String> result) {
        UrlJumpHandler.handle(getOwnerActivity(), this, result.getData());
    }

    @Override
    public void setupContent() {
        AlignTextView titleLabel = findViewById(ResUtils.viewId("m4399_ope_id_atv_title"));
        AlignTextView destroyLabel = findViewById(ResUtils.viewId("m4399_ope_id_atv_destroy"));
        AlignTextView tipLabel = findViewById(ResUtils.viewId("m4399_ope_id_atv_tip"));

        titleLabel.setContent(dialogData.title,
                ResUtils.color("m4399_ope_color_333333"), 4.5f, 16);
        destroyLabel.setContent(dialogData.destroyText,
                ResUtils.color("m4399_ope_color_ffa92d"), 4, 14);
        tipLabel.setContent(dialogData.tip,
                ResUtils.color("m4399_ope_color_bbbbbb"), 3, 12);

        // The dialog itself is the label-click callback for all three texts, so every anchor is
        // handled by onResult.
        titleLabel.setOnALabelClick(this);
        destroyLabel.setOnALabelClick(this);
        tipLabel.setOnALabelClick(this);
    }

}
